/*
 * The file tree and the all-selected flag; a new state starts empty and false.
 */
package com.torlatra.torrent.addfiles.state

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

data class AddTorrentFilesState(
    val files: List<FileItem> = emptyList(),
    val allSelected: Boolean = false
)
