/*
 * Requests from the add-files screen: reload everything, flip one file or one whole folder, or
 * switch all files at once to the given flag.
 */
package com.torlatra.torrent.addfiles.state

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

sealed class AddTorrentFilesIntent {
    /**
     * Loads the file tree and the all-selected flag again.
     */
    object LoadFilesIntent : AddTorrentFilesIntent()
    class ToggleFileIntent(val file: FileItem.TorrentFile) : AddTorrentFilesIntent()
    class ToggleFolderIntent(val folder: FileItem.Folder) : AddTorrentFilesIntent()
    class ToggleAllIntent(val allSelected: Boolean) : AddTorrentFilesIntent()
}
