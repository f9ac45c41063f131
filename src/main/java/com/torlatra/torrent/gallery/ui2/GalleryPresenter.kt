/*
 * Turns gallery actions into observable event streams and reduces those events into a state
 * holding the item list and sort type. Refresh follows the repository's sort type, and each new
 * value both triggers a reload and becomes SortChanged. ToggleFolder loads items from the current
 * list, mode, folder id and sort; Dismiss refreshes storage videos; OpenFile deletes the file and
 * then reloads. The constructor dispatches Refresh, an initial load and Dismiss in that order.
 */
package com.torlatra.torrent.gallery.ui2

import com.torlatra.torrent.files.tree.FileListItem
import com.torlatra.torrent.files.tree.VideoListRepository
import com.torlatra.torrent.presentation.gallery.state.GalleryTabAction
import com.torlatra.torrent.presentation.gallery.state.GalleryTabViewEvent
import com.torlatra.torrent.presentation.gallery.state.GalleryTabViewState
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import io.reactivex.Observable

class GalleryPresenter(private val interactor: VideoListRepository, private val isInProgressMode: Boolean) : StateViewModel<GalleryTabViewState, GalleryTabAction, GalleryTabViewEvent>(GalleryTabViewState()) {
    override fun mapIntent(state: GalleryTabViewState, intent: GalleryTabAction): Observable<out GalleryTabViewEvent> {
        if (intent == GalleryTabAction.Refresh) {
            return interactor.observeSortType().map {
                // Passing the new sort inside the action lets the reload use it without waiting
                // for SortChanged to reach the state.
                dispatch(GalleryTabAction.ToggleFolder(selection = it))
                GalleryTabViewEvent.SortChanged(it)
            }
        } else if (intent is GalleryTabAction.ToggleFolder) {
            val items: List<FileListItem> = state.items
            val inProgress = isInProgressMode
            val sortBy = state.sortType

            // A null selection falls back to the state's sort, as with the parameterless reloads
            // from init and OpenFile.
            val sortOrder = intent.selection ?: sortBy

            return interactor.loadItems(items, inProgress, intent.expandedFolderId, sortOrder).asFlowSource(GalleryTabAction.ToggleFolder::class)
                .map { GalleryTabViewEvent.ItemsLoaded(it) }
        } else if (intent == GalleryTabAction.Dismiss) {
            return interactor.updateStorageVideos().toObservable()
        } else if (intent is GalleryTabAction.OpenFile) {
            // The reload is dispatched only when deletion completes; doOnComplete does not run if
            // deletion errors.
            return interactor.deleteFile(intent.file.searchKey).doOnComplete { dispatch(GalleryTabAction.ToggleFolder()) }.toObservable()
        }
        throw NoWhenBranchMatchedException()
    }

    override fun reduceState(oldState: GalleryTabViewState, action: GalleryTabViewEvent): GalleryTabViewState {
        if (action is GalleryTabViewEvent.ItemsLoaded) {
            // copy keeps every other field, so ItemsLoaded changes only the items and SortChanged
            // only the sort type.
            return oldState.copy(items = action.value)
        } else if (action is GalleryTabViewEvent.SortChanged) {
            return oldState.copy(sortType = action.value)
        }
        throw NoWhenBranchMatchedException()
    }

    init {
        dispatch(GalleryTabAction.Refresh)
        dispatch(GalleryTabAction.ToggleFolder())
        dispatch(GalleryTabAction.Dismiss)
    }
}
