/*
 * Outcomes of the add-files work: a loaded file tree, or a new value for the all-selected flag.
 */
package com.torlatra.torrent.addfiles.state

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

sealed class AddTorrentFilesAction {
    class FilesLoadedAction(val files: List<FileItem>) : AddTorrentFilesAction()
    class AllSelectedAction(val allSelected: Boolean) : AddTorrentFilesAction()
}
