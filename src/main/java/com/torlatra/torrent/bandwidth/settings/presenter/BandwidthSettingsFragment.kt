/*
 * Drives a settings screen for the global download limit, global upload limit and connection
 * limit. renderState writes each value from SettingsBandwidthViewState into its row's description,
 * turning the stored number into a label with fromEntryValues and that row's value and text
 * arrays. onViewCreated makes each row tappable, and a tap opens a list picker preselected with
 * the current value as a string. The picked entry is parsed to Int and sent to the presenter as a
 * BandwidthIntent, and the new state comes back through renderState.
 */
package com.torlatra.torrent.bandwidth.settings.presenter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlatra.core.common.extension.getArrayString
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.bandwidth.settings.contract.BandwidthIntent
import com.torlatra.torrent.bandwidth.settings.contract.SettingsBandwidthViewState
import com.torlatra.torrent.dialog.fromEntryValues
import com.torlatra.torrent.dialog.showListDialogPicker
import com.torlatra.torrent.limits.checkValue
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BandwidthSettingsFragment :
    BaseFragment<BandwidthIntent, SettingsBandwidthViewState, EmptyState>(R.layout.fragment_settings_bandwidth) {

    companion object {
        fun newInstance(): BandwidthSettingsFragment = BandwidthSettingsFragment()
    }

    /**
     * Each setting has a title, a values array and a texts array. lazy defers these lookups until
     * first use, after the fragment is attached, because reading resources before that would fail.
     */
    private val globalMaxDownloadTitle by lazy { getString(R.string.global_max_download_title) }
    private val globalMaxDownloadValues by lazy { resources.getArrayString(R.array.global_max_download_values) }
    private val globalMaxDownloadTexts by lazy { resources.getArrayString(R.array.global_max_download_text) }

    private val globalMaxUploadTitle by lazy { getString(R.string.global_max_upload_title) }
    private val globalMaxUploadValues by lazy { resources.getArrayString(R.array.global_max_upload_values) }
    private val globalMaxUploadTexts by lazy { resources.getArrayString(R.array.global_max_upload_text) }

    private val connectionLimitTitle by lazy { getString(R.string.connections_limit_title) }
    private val connectionLimitValues by lazy { resources.getArrayString(R.array.conn_limit_values) }
    private val connectionLimitTexts by lazy { resources.getArrayString(R.array.conn_limit_texts) }

    /**
     * Koin supplies the presenter as a ViewModel scoped to this fragment.
     */
    override fun createViewModel() = getViewModel<BandwidthSettingsPresenter>()

    /**
     * Runs for every new state and redraws all three rows, not only the one that changed.
     */
    override fun renderState(state: SettingsBandwidthViewState) {
        renderMaxDownload(state)
        renderMaxUpload(state)
        renderConnectionLimit(state)
    }

    private fun renderConnectionLimit(state: SettingsBandwidthViewState) {
        // The !! makes a layout without this id fail with a NullPointerException rather than skip
        // the row. The same holds for the other two rows.
        requireView().findViewById<TextView>(R.id.connection_limit_description)!!
            .setTextViewIfChanged(fromEntryValues(state.connectionLimit, connectionLimitValues, connectionLimitTexts))
    }

    private fun renderMaxUpload(state: SettingsBandwidthViewState) {
        requireView().findViewById<TextView>(R.id.global_max_upload_description)!!
            .setTextViewIfChanged(fromEntryValues(state.globalMaxUpload, globalMaxUploadValues, globalMaxUploadTexts))
    }

    private fun renderMaxDownload(state: SettingsBandwidthViewState) {
        requireView().findViewById<TextView>(R.id.global_max_download_description)!!
            .setTextViewIfChanged(fromEntryValues(state.globalMaxDownload, globalMaxDownloadValues, globalMaxDownloadTexts))
    }

    /**
     * It looks views up through requireView(), which here is the same view that was passed in.
     * Each row's whole ConstraintLayout is the tap target, so a tap anywhere on the row opens its
     * picker.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.toolbar)!!.init()
        requireView().findViewById<ConstraintLayout>(R.id.global_max_download_layout)!!.onClick { showGlobalMaxDownloadPicker() }
        requireView().findViewById<ConstraintLayout>(R.id.global_max_upload_layout)!!.onClick { showGlobalMaxUploadPicker() }
        requireView().findViewById<ConstraintLayout>(R.id.connection_limit_layout)!!.onClick { showConnectionLimitPicker() }
    }

    private fun showConnectionLimitPicker() {
        // If no state has been rendered yet, there is no current value to preselect, so the tap is
        // ignored. The tap is also ignored when the fragment has no context.
        val state = getState() ?: return
        val context = context ?: return
        context.showListDialogPicker(
            title = connectionLimitTitle,
            values = connectionLimitValues,
            texts = connectionLimitTexts,
            currentValue = state.connectionLimit.toString()
        ) {
            // it is the entry taken from connectionLimitValues. toInt throws NumberFormatException
            // if that entry is not an integer. Unlike the two bandwidth pickers, no range check
            // runs before dispatch.
            dispatchIntent(BandwidthIntent.SetConnectionLimitIntent(it.toInt()))
        }
    }

    /**
     * Follows the same flow as the connection picker but sends SetMaxUploadIntent. The parsed
     * value first passes through checkValue.
     */
    private fun showGlobalMaxUploadPicker() {
        val state = getState() ?: return
        val context = context ?: return
        context.showListDialogPicker(
            title = globalMaxUploadTitle,
            values = globalMaxUploadValues,
            texts = globalMaxUploadTexts,
            currentValue = state.globalMaxUpload.toString()
        ) {
            // The picked limit is clamped to 0..999999, falling back to 0
            dispatchIntent(BandwidthIntent.SetMaxUploadIntent(this@BandwidthSettingsFragment.context!!.checkValue(it.toInt(), min = 0, max = 999999, current = 0)))
        }
    }

    /**
     * Mirrors the upload picker, with the download arrays and title, and sends
     * SetMaxDownloadIntent.
     */
    private fun showGlobalMaxDownloadPicker() {
        val state = getState() ?: return
        val context = context ?: return
        context.showListDialogPicker(
            title = globalMaxDownloadTitle,
            values = globalMaxDownloadValues,
            texts = globalMaxDownloadTexts,
            currentValue = state.globalMaxDownload.toString()
        ) {
            // The picked limit is clamped to 0..999999, falling back to 0
            dispatchIntent(BandwidthIntent.SetMaxDownloadIntent(this@BandwidthSettingsFragment.context!!.checkValue(it.toInt(), min = 0, max = 999999, current = 0)))
        }
    }

}
