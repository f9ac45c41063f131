/*
 * Turns gallery intents into PositionEvent streams through SortController and folds them into
 * GalleryViewState, whose only field changed here is the tab position.
 */
package com.torlatra.torrent.gallery.ui

import com.torlatra.core.common.extension.andThenValue
import com.torlatra.torrent.sort.SortController
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.gallery.state.GalleryIntent
import com.torlatra.torrent.gallery.state.GalleryViewState
import com.torlatra.torrent.gallery.state.PositionEvent
import io.reactivex.Observable

class GalleryViewModel(private val interactor: SortController) : StateViewModel<GalleryViewState, GalleryIntent, PositionEvent>(GalleryViewState()) {
    override fun mapIntent(state: GalleryViewState, intent: GalleryIntent): Observable<PositionEvent> {
        return when (intent) {
            // Follows the stored tab position, so every value SortController emits becomes the
            // current tab.
            GalleryIntent.Init -> {
                interactor.observeGalleryTabPosition()
                    .map { PositionEvent.PositionSelected(it) }
            }
            is GalleryIntent.TabSelected -> {
                // Persists the new position first, then emits it, so state matches the pager
                // without waiting on the stored stream.
                interactor.setGalleryTabPosition(intent.position)
                    .andThenValue { PositionEvent.PositionSelected(intent.position) }
            }
            is GalleryIntent.SortChanged -> {
                // State changes only if the converted sort result emits a PositionEvent; the
                // sorting itself is applied inside SortController.
                interactor.setSortType(intent.sortType)
                    .toObservable()
            }
            GalleryIntent.Refresh -> {
                interactor.reverseSortOrder()
                    .toObservable()
            }
        }
    }

    override fun reduceState(oldState: GalleryViewState, action: PositionEvent): GalleryViewState {
        return when (action) {
            is PositionEvent.PositionSelected -> oldState.copy(tabPosition = action.position)
        }
    }
}
