/*
 * Events that carry a freshly loaded item list or a changed sort selection to the view.
 */
package com.torlatra.torrent.presentation.gallery.state

import com.torlatra.torrent.di.SortBy
import com.torlatra.torrent.files.tree.FileListItem

sealed class GalleryTabViewEvent {
    class ItemsLoaded(val value: List<FileListItem>) : GalleryTabViewEvent()
    class SortChanged(val value: Pair<SortBy, Boolean>) : GalleryTabViewEvent()
}
