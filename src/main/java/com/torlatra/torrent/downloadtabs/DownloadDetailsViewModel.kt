/*
 * Turns the details screen's Update intents into Setting actions and folds them into
 * DownloadInformationTabViewState. Reads come from the interactor and torrent commands from
 * TorrentActionsController, with each command chained ahead of its follow-up. A removal yields
 * NoSetting, which becomes the Marker.Default event rather than a state change.
 */
package com.torlatra.torrent.downloadtabs

import com.torlatra.core.common.extension.andThenValue
import com.torlatra.torrent.details.DownloadDetailsInteractor
import com.torlatra.torrent.download.control.TorrentActionsController
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import com.torlatra.torrent.download.state.DownloadInformationTabViewState
import com.torlatra.torrent.download.state.Marker
import com.torlatra.torrent.download.state.Setting
import com.torlatra.torrent.download.state.Update
import io.reactivex.Observable

class DownloadDetailsViewModel(
    private val interactor: DownloadDetailsInteractor,
    private val torrentStateUseCase: TorrentActionsController
) : MviViewModel<Update, Setting, DownloadInformationTabViewState, Marker>(DownloadInformationTabViewState()) {

    override fun mapIntent(
        state: DownloadInformationTabViewState,
        intent: Update
    ): Observable<out Setting> {
        // Idle and LongUpdate are ongoing observations; the other intents run a command first and
        // emit their Setting only through andThen or andThenValue after it.
        return when (intent) {
            Update.Idle -> interactor.observeDetailsTabPosition().map { Setting.IntSetting(it) }
            is Update.LongUpdate -> interactor.observeIsDownloaded(intent.value).map { Setting.BooleanSetting(it) }
            is Update.TimestampUpdate -> torrentStateUseCase.resumeTorrents(intent.timestamp)
                .andThen(super.mapIntent(state, intent))
            is Update.DurationUpdate -> torrentStateUseCase.pauseTorrents(intent.duration).andThen(super.mapIntent(state, intent))
            is Update.IntUpdate -> interactor.setDetailsTabPosition(intent.value).andThenValue { Setting.IntSetting(intent.value) }
            is Update.TimedFlagUpdate -> interactor.setFileDownload(intent.timestamp, intent.enabled).andThen(super.mapIntent(state, intent))
            is Update.TimedEnabledUpdate -> torrentStateUseCase.removeTorrents(intent.timestamp, whole = intent.enabled).andThenValue {
                Setting.NoSetting
            }
        }
    }

    override fun createSubscription(
        action: Setting,
        state: DownloadInformationTabViewState
    ): Marker? {
        // NoSetting becomes Marker.Default, which the fragment uses to close itself; other actions
        // use the base behaviour.
        return if (action == Setting.NoSetting) Marker.Default else super.createSubscription(action, state)
    }

    override fun reduceState(
        oldState: DownloadInformationTabViewState,
        action: Setting
    ): DownloadInformationTabViewState {
        // Only tab position and all-files selection are stored; other actions still reach the base
        // reducer, but its result is dropped and oldState is kept.
        return when (action) {
            is Setting.IntSetting -> oldState.copy(tabPosition = action.value)
            is Setting.BooleanSetting -> oldState.copy(isAllFilesSelected = action.value)
            else -> super.reduceState(oldState, action).run { oldState }
        }
    }
}
