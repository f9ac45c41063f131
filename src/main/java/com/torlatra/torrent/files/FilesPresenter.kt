/*
 * Turns file-list actions into interactor calls and folds the results into the view state.
 * mapIntent receives the current state along with each action. Only PositionSelected produces
 * ItemsLoaded, which reduceState writes into the items list. The other actions run interactor
 * calls that are converted to observables.
 */
package com.torlatra.torrent.files

import com.torlatra.torrent.download.files.DownloadFilesInteractor
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.download.files.state.DownloadFilesViewState
import com.torlatra.torrent.download.files.state.FilesState
import com.torlatra.torrent.download.files.state.PeerAction
import io.reactivex.Observable

class FilesPresenter(
    private val interactor: DownloadFilesInteractor
) : StateViewModel<DownloadFilesViewState, PeerAction, FilesState>(
    initialState = DownloadFilesViewState()
) {
    override fun mapIntent(
        state: DownloadFilesViewState,
        intent: PeerAction
    ): Observable<out FilesState> {
        // The when covers every PeerAction subtype with no else branch, so adding a subtype
        // requires a new branch here.
        return when(intent){
            is PeerAction.PositionSelected -> interactor.loadFileItems(intent.id, state.items, intent.index)
                .asFlowSource(PeerAction.PositionSelected::class)
                .map { FilesState.ItemsLoaded(it) }

            is PeerAction.ItemUpdated -> interactor.onCheckFile(intent.id, intent.item).toObservable()

            is PeerAction.ItemMoved -> interactor.onCheckFolder(intent.id, intent.item).toObservable()

            is PeerAction.PathSelected -> interactor.replaceFolderName(intent.id, intent.path).toObservable()

            is PeerAction.ItemDeleted -> interactor.replaceTorrentFile(intent.id, intent.item).toObservable()

            is PeerAction.Dismissed -> interactor.removeDownload(intent.id).toObservable()
        }
    }

    override fun reduceState(
        oldState: DownloadFilesViewState,
        action: FilesState
    ): DownloadFilesViewState {
        // ItemsLoaded replaces the whole item list and keeps every other field of the old
        // state.
        return when(action){
            is FilesState.ItemsLoaded -> oldState.copy(items = action.items)
        }
    }
}
