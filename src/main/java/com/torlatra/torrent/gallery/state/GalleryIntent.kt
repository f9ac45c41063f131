/*
 * Closed set of gallery intents; two are singletons, two carry a sort type or tab.
 */
package com.torlatra.torrent.gallery.state

import com.torlatra.torrent.di.SortBy

sealed class GalleryIntent {
    object Init : GalleryIntent()
    class SortChanged(val sortType: SortBy) : GalleryIntent()
    class TabSelected(val position: Int) : GalleryIntent()
    object Refresh : GalleryIntent()
}
