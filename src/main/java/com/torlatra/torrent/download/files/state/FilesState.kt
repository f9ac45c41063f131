/*
 * Result type that carries one loaded list of file items into a state update.
 */
package com.torlatra.torrent.download.files.state

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

sealed class FilesState {
    class ItemsLoaded(val items: List<FileItem>) : FilesState()
}
