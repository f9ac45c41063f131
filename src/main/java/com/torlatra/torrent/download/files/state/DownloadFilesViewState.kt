/*
 * Immutable screen state holding the file items to show, empty until items are supplied.
 */
package com.torlatra.torrent.download.files.state

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem

data class DownloadFilesViewState(
    val items: List<FileItem> = emptyList()
)
