package com.torlatra.torrent.files

import com.torlatra.torrent.download.files.DownloadFilesInteractor
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.download.files.state.DownloadFilesViewState
import com.torlatra.torrent.ui.main.download.details.files.state.FilesAction
import com.torlatra.torrent.download.files.state.PeerAction
import g.b.e_2

class FilesPresenter(
    private val interactor: DownloadFilesInteractor
) : MviViewModel<DownloadFilesViewState, PeerAction, FilesAction>(
    initialState = DownloadFilesViewState()
) {
    /**
     * The current items go to the interactor with the requested index, so a new list is built from
     * what is already shown.
     */
    override fun mapIntent(
        state: DownloadFilesViewState,
        intent: PeerAction
    ): e_2<out FilesAction> {
        // Only PositionSelected yields a FilesAction. The other intents call the interactor, and
        // the list on screen changes only after a later PositionSelected.
        return when(intent){
            is PeerAction.PositionSelected -> interactor.getFileItems(intent.downloadId, state.items, intent.index)
                .registerIntent(PeerAction.PositionSelected::class)
                .t { FilesAction.FileItemsReceived(it) }

            is PeerAction.ItemUpdated -> interactor.selectFile(intent.downloadId, intent.item).h()

            is PeerAction.ItemMoved -> interactor.selectFolder(intent.downloadId, intent.item).h()

            is PeerAction.PathSelected -> interactor.deleteFile(intent.downloadId, intent.path).h()

            is PeerAction.ItemDeleted -> interactor.forceRecheck(intent.downloadId, intent.item).h()

            is PeerAction.Dismissed -> interactor.forceRecheckTorrent(intent.downloadId).h()
        }
    }

    override fun reduceState(
        oldState: DownloadFilesViewState,
        action: FilesAction
    ): DownloadFilesViewState {
        // FileItemsReceived replaces the whole item list and keeps every other field of the old
        // state.
        return when(action){
            is FilesAction.FileItemsReceived -> oldState.copy(items = action.items)
        }
    }
}
