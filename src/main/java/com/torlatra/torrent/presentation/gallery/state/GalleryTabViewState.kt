/*
 * Tab state; it starts empty and sorted by name, with the paired Boolean set to true.
 */
package com.torlatra.torrent.presentation.gallery.state

import com.torlatra.torrent.di.SortBy
import com.torlatra.torrent.files.tree.FileListItem

data class GalleryTabViewState(
    val items: List<FileListItem> = emptyList(),
    val sortType: Pair<SortBy, Boolean> = SortBy.NAME to true,
)
