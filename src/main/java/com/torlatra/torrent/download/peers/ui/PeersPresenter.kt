/*
 * Turns a Count intent into a stream of peer updates and folds each update into the view state,
 * starting from a default PeersViewState. mapIntent asks the interactor to observe peers for the
 * intent's count and wraps each emission as Loaded. reduceState copies the previous state with the
 * new peer list, so any other fields are kept.
 */
package com.torlatra.torrent.download.peers.ui

import com.torlatra.torrent.domain.stream.PeersInteractor
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.peers.state.PeerCountState
import com.torlatra.torrent.peers.state.PeersState
import com.torlatra.torrent.peers.state.PeersViewState
import io.reactivex.Observable

class PeersPresenter(
    private val interactor: PeersInteractor
) : StateViewModel<PeersViewState, PeerCountState, PeersState>(
    initialState = PeersViewState()
) {
    override fun mapIntent(state: PeersViewState, intent: PeerCountState): Observable<out PeersState> {
        return when (intent) {
            is PeerCountState.Count -> interactor.observePeers(intent.count).map { PeersState.Loaded(it) }
        }
    }

    override fun reduceState(oldState: PeersViewState, action: PeersState): PeersViewState {
        return when (action) {
            is PeersState.Loaded -> oldState.copy(peers = action.peers)
        }
    }
}
