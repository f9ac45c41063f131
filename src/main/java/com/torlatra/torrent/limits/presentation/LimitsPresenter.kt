package com.torlatra.torrent.limits.presentation

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.option.name.GeneralSettings
import com.torlatra.torrent.settings.advanced.state.SettingChange
import com.torlatra.torrent.settings.advanced.state.SettingEvent
import com.torlatra.torrent.settings.advanced.state.SettingsAdvancedViewState
import com.torlatra.torrent.presentation.ui.base.mvi.MviViewModel
import g.b.e_2

/**
 * Presenter for the limit and notification settings; every change it emits updates exactly one
 * field of SettingsAdvancedViewState.
 */
class LimitsPresenter(private val interactor: GeneralSettings) :
        MviViewModel<SettingsAdvancedViewState, SettingEvent, SettingChange>(SettingsAdvancedViewState()) {

    /**
     * Loads the stored settings on creation, so the view does not keep showing the default state
     * values.
     */
    init {
        dispatch(SettingEvent.Reset)
    }

    /**
     * For setter events, the change is built from the event's own value rather than read back from
     * storage after the write.
     */
    override fun handleIntent(
            state: SettingsAdvancedViewState,
            intent: SettingEvent
    ): e_2<out SettingChange> =
            when (intent) {

                // Reset reads seven stored settings, each wrapped in its own change type so
                // reduceState sets each field independently.
                SettingEvent.Reset -> e_2.w(
                        interactor.getMaxDownloadCount().t { SettingChange.MaxDownloadsChange(it) },
                        interactor.getNotifyOnComplete().t { SettingChange.NotificationChange(it) },
                        interactor.getDownloadCompleteSound().t { SettingChange.SoundChange(it) },
                        interactor.getDownloadCompleteVibration().t { SettingChange.VibrationChange(it) },
                        interactor.getEmptyValue().t { SettingChange.PeerIdChange(it) },
                        interactor.getVersionName().t { SettingChange.VersionChange(it) },
                        interactor.getLanguage().t { SettingChange.LanguageChange(it) }
                )

                is SettingEvent.MaxConnectionsChange -> e_2.u(
                        justObservable(SettingChange.MaxDownloadsChange(intent.value)),
                        interactor.setMaxDownloadCount(intent.value).h()
                )

                is SettingEvent.NotificationFlagChange -> e_2.u(
                        justObservable(SettingChange.NotificationChange(intent.value)),
                        interactor.setNotifyOnComplete(intent.value).h()
                )

                is SettingEvent.SoundFlagChange -> e_2.u(
                        justObservable(SettingChange.SoundChange(intent.value)),
                        interactor.setDownloadCompleteSound(intent.value).h()
                )

                is SettingEvent.VibrationFlagChange -> e_2.u(
                        justObservable(SettingChange.VibrationChange(intent.value)),
                        interactor.setDownloadCompleteVibration(intent.value).h()
                )

                is SettingEvent.PeerLimitChange -> e_2.u(
                        justObservable(SettingChange.LanguageChange(intent.value)),
                        interactor.setLanguage(intent.value).h()
                )
            }

    /**
     * Each change replaces one field via copy; all other fields keep their previous values.
     */
    override fun reduceState(
            state: SettingsAdvancedViewState,
            change: SettingChange
    ) = when (change) {
        is SettingChange.MaxDownloadsChange -> state.copy(maxDownloads = change.value)
        is SettingChange.NotificationChange -> state.copy(downloadCompleteNotification = change.value)
        is SettingChange.SoundChange -> state.copy(downloadCompleteSound = change.value)
        is SettingChange.VibrationChange -> state.copy(downloadCompleteVibration = change.value)
        is SettingChange.PeerIdChange -> state.copy(peerId = change.value)
        is SettingChange.VersionChange -> state.copy(version = change.value)
        is SettingChange.LanguageChange -> state.copy(language = change.value)
    }
}
