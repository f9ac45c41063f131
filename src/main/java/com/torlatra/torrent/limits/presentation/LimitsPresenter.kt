/*
 * Holds the state of the general settings screen. On creation it loads each stored setting through
 * the interactor, and each user event both updates the view state at once and writes the new value
 * back. mapIntent turns each SettingEvent into a stream of SettingChange values, and reduceState
 * folds each change into a copy of SettingsAdvancedViewState. Each change kind sets its own field,
 * so the order in which merged sources emit doesn't change the final state.
 */
package com.torlatra.torrent.limits.presentation

import com.torlatra.core.common.extension.justObservable
import com.torlatra.torrent.presentation.option.name.GeneralSettings
import com.torlatra.torrent.settings.advanced.state.SettingChange
import com.torlatra.torrent.settings.advanced.state.SettingEvent
import com.torlatra.torrent.settings.advanced.state.SettingsAdvancedViewState
import com.torlatra.torrent.presentation.ui.base.mvi.StateViewModel
import io.reactivex.Observable

class LimitsPresenter(private val interactor: GeneralSettings) :
        StateViewModel<SettingsAdvancedViewState, SettingEvent, SettingChange>(SettingsAdvancedViewState()) {

    init {
        // Dispatched from init so the state starts filling from stored values as soon as the
        // presenter exists; until then the fields keep the defaults of
        // SettingsAdvancedViewState().
        dispatch(SettingEvent.Reset)
    }

    /**
     * Each set branch merges a ready-made change with the interactor write, so the view state
     * shows the new value without waiting for the write; PeerLimitChange is routed to the language
     * setting.
     */
    override fun mapIntent(
            state: SettingsAdvancedViewState,
            intent: SettingEvent
    ): Observable<out SettingChange> =
            when (intent) {

                // All seven reads are merged and subscribed together, and each emission becomes
                // one field update, so a later emission from any getter overwrites that field
                // again; the peer id comes from getEmptyValue.
                SettingEvent.Reset -> Observable.mergeArray(
                        interactor.getMaxDownloadCount().map { SettingChange.MaxDownloadsChange(it) },
                        interactor.getNotifyOnComplete().map { SettingChange.NotificationChange(it) },
                        interactor.getDownloadCompleteSound().map { SettingChange.SoundChange(it) },
                        interactor.getDownloadCompleteVibration().map { SettingChange.VibrationChange(it) },
                        interactor.getEmptyValue().map { SettingChange.PeerIdChange(it) },
                        interactor.getVersionName().map { SettingChange.VersionChange(it) },
                        interactor.getLanguage().map { SettingChange.LanguageChange(it) }
                )

                is SettingEvent.MaxConnectionsChange -> Observable.merge(
                        SettingChange.MaxDownloadsChange(intent.value).justObservable(),
                        interactor.setMaxDownloadCount(intent.value).toObservable()
                )

                is SettingEvent.NotificationFlagChange -> Observable.merge(
                        SettingChange.NotificationChange(intent.value).justObservable(),
                        interactor.setNotifyOnComplete(intent.value).toObservable()
                )

                is SettingEvent.SoundFlagChange -> Observable.merge(
                        SettingChange.SoundChange(intent.value).justObservable(),
                        interactor.setDownloadCompleteSound(intent.value).toObservable()
                )

                is SettingEvent.VibrationFlagChange -> Observable.merge(
                        SettingChange.VibrationChange(intent.value).justObservable(),
                        interactor.setDownloadCompleteVibration(intent.value).toObservable()
                )

                is SettingEvent.PeerLimitChange -> Observable.merge(
                        SettingChange.LanguageChange(intent.value).justObservable(),
                        interactor.setLanguage(intent.value).toObservable()
                )
            }

    /**
     * Every branch copies the state with exactly one field replaced, leaving all other fields as
     * they were.
     */
    override fun reduceState(
            state: SettingsAdvancedViewState,
            change: SettingChange
    ) = when (change) {
        is SettingChange.MaxDownloadsChange -> state.copy(maxDownloads = change.value)
        is SettingChange.NotificationChange -> state.copy(isDownloadCompleteNotification = change.value)
        is SettingChange.SoundChange -> state.copy(isDownloadCompleteSound = change.value)
        is SettingChange.VibrationChange -> state.copy(isDownloadCompleteVibration = change.value)
        is SettingChange.PeerIdChange -> state.copy(peerId = change.value)
        is SettingChange.VersionChange -> state.copy(version = change.value)
        is SettingChange.LanguageChange -> state.copy(language = change.value)
    }
}
