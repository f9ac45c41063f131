/*
 * Turns create-torrent actions into interactor calls and folds the results into view state and
 * one-off events. Cancel merges three streams. Saving the uri emits Empty, which becomes a Dismiss
 * event. The name stream is wrapped as Failure and stored as torrentName. The size stream is
 * wrapped as Success together with the file count and path. Start runs createTorrent and maps each
 * emission to Cancelled, which yields a Back event.
 */
package com.torlatra.torrent.createtorrent

import com.torlatra.core.common.extension.andThenValue
import com.torlatra.torrent.createtorrent.interactor.CreateTorrentInteractor
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.create.state.CreateTorrentAction
import com.torlatra.torrent.create.state.CreateTorrentEvent
import com.torlatra.torrent.create.state.CreateTorrentResult
import com.torlatra.torrent.create.state.CreateTorrentViewState

import io.reactivex.Observable
import io.reactivex.Observable.merge

class CreateTorrentViewModel(
    private val interactor: CreateTorrentInteractor
): MviViewModel<CreateTorrentAction, CreateTorrentResult, CreateTorrentViewState, CreateTorrentEvent>(CreateTorrentViewState()) {

    override fun mapIntent(
        state: CreateTorrentViewState,
        intent: CreateTorrentAction
    ): Observable<out CreateTorrentResult> {
        return when(intent) {
            is CreateTorrentAction.Cancel -> {
                // All three sources are subscribed together, so results arrive in emission order,
                // not argument order.
                merge(
                    interactor.saveTorrentUri().andThenValue { CreateTorrentResult.Empty },
                    interactor.observeTorrentName().map { CreateTorrentResult.Failure(it) },
                    interactor.observeTorrentSize().map {
                        // The file count and path are read again on each size emission rather than
                        // once.
                        CreateTorrentResult.Success(it,
                            interactor.getFileCount(),
                            interactor.getTorrentPath()
                        )
                    }
                ).asFlowSource(CreateTorrentAction.Cancel::class)
            }

            is CreateTorrentAction.Start -> {
                // The emitted value is dropped; any emission becomes Cancelled.
                interactor.createTorrent(
                    intent.files,
                    intent.pieceLength,
                    intent.httpSeed,
                    intent.trackers,
                    intent.comment
                ).map { CreateTorrentResult.Cancelled }
            }
        }
    }

    override fun createSubscription(
        action: CreateTorrentResult,
        state: CreateTorrentViewState
    ): CreateTorrentEvent? =
        when (action) {
            // Only Empty and Cancelled produce events here; every other result goes to the base
            // class.
            CreateTorrentResult.Empty -> CreateTorrentEvent.Dismiss
            CreateTorrentResult.Cancelled -> CreateTorrentEvent.Back
            else -> super.createSubscription(action, state)
        }

    override fun reduceState(
        oldState: CreateTorrentViewState,
        action: CreateTorrentResult
    ): CreateTorrentViewState = when (action) {
        is CreateTorrentResult.Failure -> oldState.copy(
            torrentName = action.value
        )

        is CreateTorrentResult.Success -> oldState.copy(
            allFilesCount = action.totalCount,
            totalSize = action.totalSize,
            destinationFolder = action.destinationFolder
        )

        // Returns an equal copy, with no field changed.
        CreateTorrentResult.Cancelled -> oldState.copy()
        else -> {
            // The base class's result is discarded, and the old state is returned unchanged.
            super.reduceState(oldState, action)
            oldState
        }
    }
}
