/*
 * Turns trackers-screen intents into actions and folds those actions into a view state, as a
 * StateViewModel that starts from an all-default TrackersViewState. A load intent streams
 * TrackersModel values from the state service and wraps each one as a Loaded action. An add intent
 * sends the new tracker to the service and then defers to the base class's intent mapping. Only
 * Loaded actions reach the reducer, and each one builds a fresh state from its model.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers

import com.torlatra.torrent.presentation.update.TrackersModel
import com.torlatra.torrent.presentation.update.TrackersStateService
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract.TrackersAction
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract.TrackersIntent
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract.TrackersViewState
import io.reactivex.Observable
import io.reactivex.functions.Function

class TrackersPresenter(private val interactor: TrackersStateService) :
    StateViewModel<TrackersViewState, TrackersIntent, TrackersAction>(TrackersViewState()) {
    override fun mapIntent(
        state: TrackersViewState,
        intent: TrackersIntent
    ): Observable<out TrackersAction> {
        return when (intent) {
            is TrackersIntent.LoadTrackers -> {
                // Every model the service emits for this id becomes one Loaded action, so each
                // later emission replaces the state again.
                interactor
                    .getTrackersState(intent.id)
                    .map(TrackersLoadedMapper.INSTANCE)
            }
            is TrackersIntent.AddTracker -> {
                // The base mapping's result is chained with andThen after the update, so it starts
                // only once the tracker update has finished.
                interactor
                    .updateTracker(intent.id, intent.newTracker)
                    .andThen(super.mapIntent(state, intent))
            }
        }
    }

    override fun reduceState(oldState: TrackersViewState, action: TrackersAction): TrackersViewState {
        // oldState is not read, because a Loaded action sets every field and leaves no earlier
        // value behind.
        return when (action) {
            is TrackersAction.Loaded -> {
                mapToState(action.data)
            }
        }
    }

    private companion object {
        private fun mapToState(data: TrackersModel) = TrackersViewState(
            trackersUri = data.trackersUri,
            dhtPeersCount = data.dhtPeersCount,
            dhtSeedCount = data.dhtSeedCount,
            lsdPeersCount = data.lsdPeersCount,
            lsdSeedCount = data.lsdSeedCount,
            pexPeersCount = data.pexPeersCount,
            pexSeedCount = data.pexSeedCount
        )
    }

    private class TrackersLoadedMapper : Function<TrackersModel, TrackersAction> {
        override fun apply(it: TrackersModel): TrackersAction {
            return TrackersAction.Loaded(data = it)
        }

        companion object {
            /**
             * A single stateless mapper instance is shared by every load, so no new mapper is
             * allocated per intent.
             */
            val INSTANCE = TrackersLoadedMapper()
        }
    }
}
