/*
 * Immutable gallery view state holding the selected tab position, starting at zero.
 */
package com.torlatra.torrent.gallery.state

data class GalleryViewState(
    val tabPosition: Int = 0
)
