/*
 * Changes the shared sort state and the stored gallery tab position, each wrapped in an Rx source
 * that acts when subscribed. Sort changes read the current pair of sort key and ascending flag and
 * write back a new pair. This lets the key and the direction change independently of each other.
 */
package com.torlatra.torrent.sort

import com.torlatra.core.common.util.setValueIfChanged
import com.torlatra.torrent.prefs.galleryTabPosition
import com.torlatra.torrent.di.SortBy
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import java.util.concurrent.Callable

class SortController(private val videoSortRepository: SortStateProvider) {
    /**
     * fromCallable reads the tab position on each subscription and emits it once, so later changes
     * are not pushed.
     */
    fun observeGalleryTabPosition(): Observable<Int> =
        Observable.fromCallable(TabPositionCallable)

    fun setSortType(sortType: SortBy): Completable =
        Completable.fromAction {
            // With no stored state, ascending defaults to true.
            val ascending = videoSortRepository.observeSortState().value?.second ?: true
            videoSortRepository.observeSortState().setValueIfChanged(sortType to ascending)
        }

    fun setGalleryTabPosition(position: Int): Completable =
        Completable.fromAction(TabPositionSetter(position))

    fun reverseSortOrder(): Completable =
        Completable.fromAction {
            // With no stored state, the first reverse gives NAME descending.
            val type = videoSortRepository.observeSortState().value?.first ?: SortBy.NAME
            val asc = videoSortRepository.observeSortState().value?.second ?: true
            videoSortRepository.observeSortState().setValueIfChanged(type to !asc)
        }

    private object TabPositionCallable : Callable<Int> {
        override fun call(): Int = galleryTabPosition
    }

    private class TabPositionSetter(private val position: Int) : Action {
        override fun run() {
            galleryTabPosition = position
        }
    }
}
