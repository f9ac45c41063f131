/*
 * Shows the main settings screen. It draws the presenter's SettingsMainViewState as checkboxes, a
 * battery-level summary and the default folder text, and turns taps into SettingsMainIntents.
 * Every resume dispatches Load, and each state that comes back goes through renderState. Checkbox
 * changes send Set intents back to the presenter. The ShowSettingsMain effect opens the battery
 * picker at most once per fragment instance, and turning on power-only greys out the battery row
 * and removes its click handler.
 */
package com.torlatra.torrent.settings.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.torlatra.core.common.extension.argumentBoolean
import com.torlatra.core.common.extension.clearOnClick
import com.torlatra.core.common.extension.getArrayString
import com.torlatra.core.common.extension.onCheck
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.extension.reverse
import com.torlatra.core.common.extension.setTextColorByRes
import com.torlatra.core.common.util.setCheckedIfChanged
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.fromEntryValues
import com.torlatra.torrent.dialog.showListDialogPicker
import com.torlatra.torrent.filemanager2.FileManagerMode
import com.torlatra.torrent.limits.DownloadControlCallbacks
import com.torlatra.torrent.main.FileManagerNavigator
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.settings.main.state.SettingsMainEffect
import com.torlatra.torrent.settings.main.state.SettingsMainIntent
import com.torlatra.torrent.settings.main.state.SettingsMainViewState
import kotlinx.android.synthetic.main.fragment_settings_main.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class SettingsMainFragment :
    BaseFragment<SettingsMainIntent, SettingsMainViewState, SettingsMainEffect>(R.layout.fragment_settings_main) {
    private val navigator: DownloadControlCallbacks by lazy {
        // Resolved on first use; throws ClassCastException if the host activity doesn't implement
        // DownloadControlCallbacks.
        appCompatActivity as DownloadControlCallbacks
    }

    /**
     * Read from the arguments written by create(), then handed to the presenter through the Koin
     * parameters in createViewModel.
     */
    private val openBattery: Boolean by argumentBoolean(KEY_OPEN_BATTERY)

    /**
     * Stays true once set, so the ShowSettingsMain effect opens the picker only the first time it
     * arrives.
     */
    private var batteryPickerShown = false

    private val minBatteryTitle by lazy { getString(R.string.min_battery_level_summary) }
    /**
     * Passed together with batteryLevelTexts as the picker's values and labels, and to
     * fromEntryValues to turn the stored level back into its label.
     */
    private val batteryLevelValues by lazy { resources.getArrayString(R.array.battery_level_values) }
    private val batteryLevelTexts by lazy { resources.getArrayString(R.array.battery_level_text) }

    /**
     * Only forwards to the host's onStartDownload callback; the advanced row is its only caller.
     */
    private fun openSettingsAdvancedFragment() {
        navigator.onStartDownload()
    }

    override fun onSubscriptionReceived(subscription: SettingsMainEffect) {
        when (subscription) {
            SettingsMainEffect.ShowSettingsMain -> if (!batteryPickerShown) {
                batteryPickerShown = true
                showMinBatteryPicker()
            }
        }
    }

    private fun showMinBatteryPicker() {
        // Does nothing when no state has been received yet or when the fragment has no context.
        // The current level is passed as a string, so it has to be written the same way as an
        // entry in batteryLevelValues to be matched.
        getState()?.let { state ->
            context?.let { context ->
                context.showListDialogPicker(
                    title = minBatteryTitle,
                    values = batteryLevelValues,
                    texts = batteryLevelTexts,
                    currentValue = state.minBatteryLevel.toString()
                ) {
                    // The chosen value string is parsed back with toInt, so every entry in
                    // batteryLevelValues must be an integer.
                    dispatchIntent(SettingsMainIntent.SetBatteryLevel(it.toInt()))
                }
            }
        }
    }

    override fun createViewModel(): SettingsMainPresenter {
        return getViewModel { parametersOf(openBattery) }
    }

    override fun renderState(state: SettingsMainViewState) {
        min_battery_description.setTextViewIfChanged(
            fromEntryValues(state.minBatteryLevel, batteryLevelValues, batteryLevelTexts)
        )

        power_only.setCheckedIfChanged(state.isPowerOnly)

        // This runs on every render. Enabling sets a fresh click listener each time, and disabling
        // clears it, so while power-only is on the battery picker can't be reached from its row.
        if (!state.isPowerOnly) {
            enableMinBatteryViews()
        } else {
            disableMinBatteryViews()
        }
        stop_downloaded.setCheckedIfChanged(state.isStopDownloaded)
        wifi_only.setCheckedIfChanged(state.isWifiOnly)
        autorun.setCheckedIfChanged(state.isAutorun)
        requireView().findViewById<TextView>(R.id.default_folder_description)!!.setTextViewIfChanged(state.defaultFolder)
    }

    override fun onResume() {
        super.onResume()
        // Load is sent on every resume, not just the first, so the state is read again each time
        // the screen comes back.
        dispatchIntent(SettingsMainIntent.Load)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.init()

        // Tapping a whole row toggles its checkbox
        power_only_layout.onClick {
            // Toggling the checkbox fires its onCheck listener below, so a tap on the row and a
            // tap on the box both end in the same intent.
            power_only.reverse()
        }

        stop_downloaded_layout.onClick {
            stop_downloaded.reverse()
        }
        wifi_only_layout.onClick {
            wifi_only.reverse()
        }

        autorun_layout.onClick {
            autorun.reverse()
        }

        power_only.onCheck {
            dispatchIntent(SettingsMainIntent.SetPowerOnly(it))
        }

        stop_downloaded.onCheck {
            dispatchIntent(SettingsMainIntent.SetStopDownloaded(it))
        }


        wifi_only.onCheck {
            dispatchIntent(SettingsMainIntent.SetWifiOnly(it))
        }


        autorun.onCheck {
            dispatchIntent(SettingsMainIntent.SetAutorun(it))
        }


        // This listener lasts only until the first renderState, which sets or clears it based on
        // isPowerOnly.
        min_battery_layout.onClick {
            showMinBatteryPicker()
        }

        advanced_layout.onClick {
            openSettingsAdvancedFragment()
        }

        // The default folder row opens the file manager to choose the folder new downloads go to.
        view.findViewById<View>(R.id.default_folder_layout)!!.onClick {
            (appCompatActivity as FileManagerNavigator).navigateToFileManager(FileManagerMode.SELECT_DEFAULT, getState()?.defaultFolder.orEmpty())
        }
    }

    private fun disableMinBatteryViews() {
        min_battery_title.setTextColorByRes(R.color.gray_text_disabled)
        min_battery_description.setTextColorByRes(R.color.gray_text_disabled)
        min_battery_layout.clearOnClick()
    }

    private fun enableMinBatteryViews() {
        min_battery_title.setTextColorByRes(R.color.gray_background_dark)
        min_battery_description.setTextColorByRes(R.color.gray)
        min_battery_layout.onClick {
            showMinBatteryPicker()
        }
    }

    companion object {
        private const val KEY_OPEN_BATTERY = "isOpenBattery"
        /**
         * The flag is kept in the fragment arguments rather than a field, so it survives when the
         * system recreates the fragment.
         */
        fun create(openBattery: Boolean): SettingsMainFragment {
            return SettingsMainFragment().apply {
                withArguments {
                    putBoolean(KEY_OPEN_BATTERY, openBattery)
                }
            }
        }
    }
}
