package com.torlatra.torrent.bandwidth.settings.presenter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlatra.core.common.extension.getStringArray
import com.torlatra.core.common.extension.onClick
import com.torlatra.core.common.util.setTextViewIfChanged
import com.torlatra.torrent.R
import com.torlatra.torrent.app.ui.dialog.lookupText
import com.torlatra.torrent.app.ui.dialog.showListDialogPicker
import com.torlatra.torrent.bandwidth.settings.contract.BandwidthIntent
import com.torlatra.torrent.bandwidth.settings.contract.BandwidthViewState
import com.torlatra.torrent.app.ui.screens.settings.checkInRange
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Each row shows a limit as text from resource arrays and opens a list picker whose pick is
 * dispatched as an intent.
 */
class BandwidthSettingsFragment : BaseFragment(R.layout.fragment_settings_bandwidth) {

    companion object {
        fun newInstance(): BandwidthSettingsFragment = BandwidthSettingsFragment()
    }

    /**
     * These are lazy because resources are only read on first use, after the fragment is attached;
     * reading them earlier fails.
     */
    private val globalMaxDownloadTitle by lazy { getString(R.string.global_max_download_title) }
    private val globalMaxDownloadValues by lazy { getStringArray(resources, R.array.global_max_download_values) }
    private val globalMaxDownloadTexts by lazy { getStringArray(resources, R.array.global_max_download_text) }

    private val globalMaxUploadTitle by lazy { getString(R.string.global_max_upload_title) }
    private val globalMaxUploadValues by lazy { getStringArray(resources, R.array.global_max_upload_values) }
    private val globalMaxUploadTexts by lazy { getStringArray(resources, R.array.global_max_upload_text) }

    private val connectionLimitTitle by lazy { getString(R.string.connections_limit_title) }
    private val connectionLimitValues by lazy { getStringArray(resources, R.array.conn_limit_values) }
    private val connectionLimitTexts by lazy { getStringArray(resources, R.array.conn_limit_texts) }

    override fun createPresenter() = getViewModel<BandwidthSettingsPresenter>()

    /**
     * Redraws all three rows on every state, not just the one that changed.
     */
    private fun renderState(state: BandwidthViewState) {
        renderMaxDownload(state)
        renderMaxUpload(state)
        renderConnectionLimit(state)
    }

    private fun renderConnectionLimit(state: BandwidthViewState) {
        // Each values array is always paired with the texts array of the same group, here the
        // connection limit group.
        requireView().findViewById<TextView>(R.id.connection_limit_description)
            .setTextViewIfChanged(lookupText(state.connectionLimit, connectionLimitValues, connectionLimitTexts))
    }

    private fun renderMaxUpload(state: BandwidthViewState) {
        requireView().findViewById<TextView>(R.id.global_max_upload_description)
            .setTextViewIfChanged(lookupText(state.maxUpload, globalMaxUploadValues, globalMaxUploadTexts))
    }

    private fun renderMaxDownload(state: BandwidthViewState) {
        requireView().findViewById<TextView>(R.id.global_max_download_description)
            .setTextViewIfChanged(lookupText(state.maxDownload, globalMaxDownloadValues, globalMaxDownloadTexts))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupAsAppbar(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<ConstraintLayout>(R.id.global_max_download_layout).onClick { showGlobalMaxDownloadPicker() }
        requireView().findViewById<ConstraintLayout>(R.id.global_max_upload_layout).onClick { showGlobalMaxUploadPicker() }
        requireView().findViewById<ConstraintLayout>(R.id.connection_limit_layout).onClick { showConnectionLimitPicker() }
    }

    private fun showConnectionLimitPicker() {
        // No dialog opens before a first state exists, because the preselected item comes from it;
        // none opens while the fragment is detached either.
        val state = (currentState as BandwidthViewState?) ?: return
        val context = context ?: return
        // The current limit is preselected by its string form and the pick goes back through
        // toInt(), so conn_limit_values entries are plain integer strings.
        context.showListDialogPicker(
            title = connectionLimitTitle,
            values = connectionLimitValues,
            texts = connectionLimitTexts,
            selected = state.connectionLimit.toString()
        ) {
            // This is dispatched as picked, with no range check, unlike the upload and download
            // limits.
            dispatch(BandwidthIntent.SetConnectionLimitIntent(it.toInt()))
        }
    }

    /**
     * Any state that is null or not a BandwidthViewState fails this cast.
     */
    override fun render(state: Any?) = renderState(state as BandwidthViewState)

    private fun showGlobalMaxUploadPicker() {
        val state = (currentState as BandwidthViewState?) ?: return
        val context = context ?: return
        // The callback rereads the fragment's context with !!, so the fragment must still be
        // attached when an item is picked.
        context.showListDialogPicker(
            title = globalMaxUploadTitle,
            values = globalMaxUploadValues,
            texts = globalMaxUploadTexts,
            selected = state.maxUpload.toString()
        ) {
            // The picked limit is clamped to 0..999999, falling back to 0
            dispatch(BandwidthIntent.SetMaxUploadIntent(this@BandwidthSettingsFragment.context!!.checkInRange(it.toInt(), min = 0, max = 999999, default = 0)))
        }
    }

    private fun showGlobalMaxDownloadPicker() {
        val state = (currentState as BandwidthViewState?) ?: return
        val context = context ?: return
        // This uses the same guards and callback rules as the upload picker.
        context.showListDialogPicker(
            title = globalMaxDownloadTitle,
            values = globalMaxDownloadValues,
            texts = globalMaxDownloadTexts,
            selected = state.maxDownload.toString()
        ) {
            // The picked limit is clamped to 0..999999, falling back to 0
            dispatch(BandwidthIntent.SetMaxDownloadIntent(this@BandwidthSettingsFragment.context!!.checkInRange(it.toInt(), min = 0, max = 999999, default = 0)))
        }
    }

}
