/*
 * Shows an advanced settings screen and turns user input on it into SettingEvent intents for a
 * LimitsPresenter. renderState copies each SettingsAdvancedViewState into the views, mapping
 * stored values to display text through parallel value and text arrays, and enables or greys out
 * the sound and vibration rows according to the notification flag. onViewCreated wires row taps to
 * flip their switches, switch changes to events, and other rows to picker dialogs or host
 * callbacks. The pickers read the latest state through getState and do nothing when it or the
 * context is missing.
 */
package com.torlatra.torrent.limits.presentation

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.torlatra.core.common.extension.clearOnClick
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.reverse
import com.torlatra.core.common.extension.setTextColorByRes
import com.torlatra.core.common.extension.getArrayString
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.fromEntryValues
import com.torlatra.torrent.dialog.showListDialogPicker
import com.torlatra.torrent.limits.DownloadControlCallbacks
import com.torlatra.torrent.limits.checkValue
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.settings.advanced.state.SettingEvent
import com.torlatra.torrent.settings.advanced.state.SettingsAdvancedViewState
import kotlinx.android.synthetic.main.fragment_settings_advanced.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AdvancedSettingsFragment :
    BaseFragment<SettingEvent, SettingsAdvancedViewState, EmptyState>(R.layout.fragment_settings_advanced) {

    /**
     * Lazy, so the cast runs at the first navigation click; it throws ClassCastException if the
     * host activity does not implement DownloadControlCallbacks.
     */
    private val navigator: DownloadControlCallbacks by lazy { appCompatActivity as DownloadControlCallbacks }

    /**
     * Each values array is paired with the text array below it by index, so fromEntryValues and
     * the picker can map a stored value to its display text; the two arrays must stay the same
     * length and order.
     */
    private val maxDownloadsTitle by lazy { getString(R.string.max_downloads_title) }
    private val maxDownloadsValues by lazy { resources.getArrayString(R.array.max_download_torrents_values) }
    private val maxDownloadsTexts by lazy { resources.getArrayString(R.array.max_download_torrents_text) }

    private val languageTitle by lazy { getString(R.string.change_language_title) }
    private val languageValues by lazy { resources.getArrayString(R.array.change_language_values) }
    private val languageNames by lazy { resources.getArrayString(R.array.change_language_name) }

    /**
     * Resolved through Koin's getViewModel, so the presenter comes from the Koin graph rather than
     * being constructed here.
     */
    override fun createViewModel(): LimitsPresenter {
        return getViewModel()
    }

    /**
     * The notification flag is applied before the sound and vibration switches, so those two rows
     * are enabled or disabled first and only then receive their checked values.
     */
    override fun renderState(state: SettingsAdvancedViewState) {
        max_downloads_description.setTextViewIfChanged(fromEntryValues(state.maxDownloads, maxDownloadsValues, maxDownloadsTexts))
        language_description.setTextViewIfChanged(fromEntryValues(state.language, languageValues, languageNames))
        download_complete_notification.setCheckedIfChanged(state.isDownloadCompleteNotification)

        if (state.isDownloadCompleteNotification) {
            enableSoundAndVibrationOptions()
        } else {
            disableSoundAndVibrationOptions()
        }

        download_complete_sound.setCheckedIfChanged(state.isDownloadCompleteSound)
        download_complete_vibration.setCheckedIfChanged(state.isDownloadCompleteVibration)

        peer_id_description.setTextViewIfChanged(state.peerId)
        version_info_description.setTextViewIfChanged(state.version)
    }

    /**
     * Clearing the row click handlers means tapping a greyed-out row no longer flips its switch,
     * in addition to the switch itself being disabled.
     */
    private fun disableSoundAndVibrationOptions() {
        download_complete_sound_title.setTextColorByRes(R.color.gray_text_disabled)
        download_complete_sound_description.setTextColorByRes(R.color.gray_text_disabled)
        download_complete_sound_layout.clearOnClick()
        download_complete_sound.isEnabled = false

        download_complete_vibration_title.setTextColorByRes(R.color.gray_text_disabled)
        download_complete_vibration_description.setTextColorByRes(R.color.gray_text_disabled)
        download_complete_vibration_layout.clearOnClick()
        download_complete_vibration.isEnabled = false
    }

    /**
     * The row click handlers are registered again here because disableSoundAndVibrationOptions
     * removed them; without this, the rows would stay untappable after the notification flag is
     * turned back on.
     */
    private fun enableSoundAndVibrationOptions() {
        download_complete_sound_title.setTextColorByRes(R.color.gray_background_dark)
        download_complete_sound_description.setTextColorByRes(R.color.gray)
        download_complete_sound_layout.onClick {
            download_complete_sound.reverse()
        }
        download_complete_sound.isEnabled = true

        download_complete_vibration_title.setTextColorByRes(R.color.gray_background_dark)
        download_complete_vibration_description.setTextColorByRes(R.color.gray)
        download_complete_vibration_layout.onClick {
            download_complete_vibration.reverse()
        }
        download_complete_vibration.isEnabled = true
    }

    /**
     * Row taps only call reverse on the switch, and the onCheck listeners below turn the resulting
     * change into an event, so tapping a row and tapping its switch reach the presenter the same
     * way.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.init()
        download_complete_notification_layout.onClick {
            download_complete_notification.reverse()
        }
        download_complete_sound_layout.onClick {
            download_complete_sound.reverse()
        }
        download_complete_vibration_layout.onClick {
            download_complete_vibration.reverse()
        }

        download_complete_notification.onCheck { dispatchIntent(SettingEvent.NotificationFlagChange(it)) }
        download_complete_sound.onCheck { dispatchIntent(SettingEvent.SoundFlagChange(it)) }
        download_complete_vibration.onCheck { dispatchIntent(SettingEvent.VibrationFlagChange(it)) }

        bandwidth_layout.onClick { openBandwidthFragment() }
        max_downloads_layout.onClick { showMaxDownloadsPicker() }

        ports_layout.onClick { openPortsFragment() }
        ports_advanced_layout.onClick { openPortsAdvancedFragment() }

        proxy_layout.onClick { openProxyFragment() }
        protocol_encription_layout.onClick { openProtocolEncryptionFragment() }

        libtorrent_license_layout.onClick { showLibTorrentLicenseDialog() }
        language_layout.onClick { showLanguagePicker() }
    }

    private fun showLanguagePicker() {
        // Returns without showing anything if there is no state yet, the stored language is null,
        // or the fragment has no context.
        getState()?.let { state ->
            val language = state.language ?: return
            (context ?: return).showListDialogPicker(languageTitle, languageValues, languageNames, language) {
                // The chosen value is dispatched before the activity is recreated, so the event
                // reaches the presenter before the screen is rebuilt.
                dispatchIntent(SettingEvent.PeerLimitChange(it))
                // Recreate the activity so the new language is applied
                appCompatActivity.recreate()
            }
        }
    }

    private fun showLibTorrentLicenseDialog() {
        MaterialDialog.Builder(appCompatActivity)
                .title(R.string.libTorrent_license)
                .content(R.string.libTorrent_license_text)
                .positiveText(R.string.ok)
                .show()
    }

    private fun showMaxDownloadsPicker() {
        // The current maxDownloads is turned into a string so it can be matched against the string
        // entries in maxDownloadsValues to preselect the current choice.
        getState()?.let { state ->
            (context ?: return).showListDialogPicker(maxDownloadsTitle, maxDownloadsValues, maxDownloadsTexts, state.maxDownloads.toString()) { value ->
                val checkedValue = context!!.checkValue(value.toInt(), 0, 999999, 3)
                dispatchIntent(SettingEvent.MaxConnectionsChange(checkedValue))
            }
        }
    }

    /**
     * Each of these navigation helpers only forwards to one callback on the host activity through
     * navigator, so the host's callback decides what actually opens.
     */
    private fun openBandwidthFragment() {
        navigator.onRetry()
    }

    private fun openPortsFragment() {
        navigator.onShare()
    }

    private fun openPortsAdvancedFragment() {
        navigator.onDelete()
    }

    private fun openProxyFragment() {
        navigator.onCancelDownload()
    }

    private fun openProtocolEncryptionFragment() {
        navigator.onClose()
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all displayed values come from the presenter's
         * state once the fragment is attached.
         */
        fun newInstance(): AdvancedSettingsFragment {
            return AdvancedSettingsFragment()
        }
    }
}
