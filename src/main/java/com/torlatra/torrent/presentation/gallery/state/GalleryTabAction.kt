/*
 * Actions the gallery tab can dispatch: expand a folder, optionally with a new sort selection,
 * open a file, refresh, or dismiss.
 */
package com.torlatra.torrent.presentation.gallery.state

import com.torlatra.torrent.di.SortBy
import com.torlatra.torrent.files.tree.FileListItem

sealed class GalleryTabAction {
    class ToggleFolder(
        val expandedFolderId: String = "|||",
        val selection: Pair<SortBy, Boolean>? = null
    ) : GalleryTabAction()
    class OpenFile(val file: FileListItem.FileItem) : GalleryTabAction()
    object Refresh : GalleryTabAction()
    object Dismiss : GalleryTabAction()
}
