/*
 * Shows a download's tracker URLs and its seed and peer counts from DHT, local discovery and peer
 * exchange, and lets the user add a tracker. The download id travels in the fragment arguments.
 * When the view is created, the controls are wired up and a LoadTrackers intent is sent to the
 * view model. Each rendered state rewrites the six count labels and the tracker list. Adding a
 * tracker goes through an input dialog whose callback dispatches an AddTracker intent with the
 * same id.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers

import android.content.ClipboardManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.core.common.extension.argumentLong
import com.torlatra.core.common.extension.getClipboardManager
import com.torlatra.torrent.R
import com.torlatra.torrent.dialog.InputDialogBuilder
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.adapter.DetailAdapter
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract.TrackersIntent
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract.TrackersViewState
import org.koin.androidx.viewmodel.ext.android.getViewModel

class TrackersFragment : BaseFragment<TrackersIntent, TrackersViewState, EmptyState>(
    layoutRes = R.layout.fragment_trackers,
    hasMenu = false
) {
    companion object {
        /**
         * Stores the id under DOWNLOAD_ID_KEY so the downloadId delegate can read it back,
         * including after the fragment is recreated.
         */
        fun newInstance(downloadId: Long): TrackersFragment {
            return TrackersFragment().withArguments {
                putLong(DOWNLOAD_ID_KEY, downloadId)
            }
        }
        private const val DOWNLOAD_ID_KEY = "downloadId"
    }

    private val downloadId by argumentLong(DOWNLOAD_ID_KEY)
    /**
     * Created on first use with whatever URLs the current state holds; later lists arrive through
     * setValues in updateSwarmStats.
     */
    private val trackersAdapter by lazy { DetailAdapter(trackerUrls) }

    /**
     * Falls back to an empty list while no state exists or the state has no URLs.
     */
    private val trackerUrls: List<String>
        get() = getState()?.trackersUri ?: emptyList()

    private fun initTrackersControls() {
        // Relies on the view already existing, because requireView throws otherwise; onViewCreated
        // calls this after the view is created.
        requireView().findViewById<RecyclerView>(R.id.trackers_recycler)!!.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            // The list length changes as trackers are added, so the size is not declared fixed.
            setHasFixedSize(false)
            adapter = trackersAdapter
        }

        requireView().findViewById<LinearLayout>(R.id.add_tracker_button)!!.setOnClickListener {
            InputDialogBuilder(context!!).apply {
                setTitle(R.string.menu_item_add_tracker)
                setMessageRes(R.string.tracker_address)
                setHeaderIcon(R.drawable.ic_download)
                setPositiveButton(R.string.menu_item_add_torrent_condensed, null)

                // The dialog is built and shown only inside this block, so nothing appears when no
                // clipboard manager is available.
                getClipboardManager()?.let { clipboardManager ->
                    val copiedText = clipboardManager.primaryClip?.getItemAt(0)?.text ?: ""
                    setInput(
                        hint = R.string.url_open_edit_text,
                        iconRes = R.drawable.ic_button_paste,
                        iconClickListener = { setInputText(copiedText) },
                        inputCallback = { _, text ->
                            if (!TextUtils.isEmpty(text)) {
                                dispatchIntent(TrackersIntent.AddTracker(downloadId, text.toString()))
                            }
                        }
                    )
                    build().show()
                }
            }
        }
    }

    private fun updateSwarmStats(
        dhtPeersCount: Int,
        dhtSeedCount: Int,
        lsdPeersCount: Int,
        lsdSeedCount: Int,
        pexPeersCount: Int,
        pexSeedCount: Int
    ) {
        val seedsTitle = getString(R.string.download_details_seeds)
        val peersTitle = getString(R.string.download_details_peers)
        with(requireView()) {
            // Each label reads as the title, a space and the count; for example, the peers title
            // with a count of 5 shows the title followed by " 5".
            findViewById<TextView>(R.id.dht_peers_count)!!
                .text = String.format("%s %d", peersTitle, dhtPeersCount)

            findViewById<TextView>(R.id.dht_seeds_count)!!
                .text = String.format("%s %d", seedsTitle, dhtSeedCount)

            findViewById<TextView>(R.id.local_peers_count)!!
                .text = String.format("%s %d", peersTitle, lsdPeersCount)

            findViewById<TextView>(R.id.local_seeds_count)!!
                .text = String.format("%s %d", seedsTitle, lsdSeedCount)

            findViewById<TextView>(R.id.ex_peers_count)!!
                .text = String.format("%s %d", peersTitle, pexPeersCount)

            findViewById<TextView>(R.id.ex_seeds_count)!!
                .text = String.format("%s %d", seedsTitle, pexSeedCount)
        }

        // With URLs, the list is shown and refreshed. With none, it is hidden and the empty
        // indicator is shown instead, and the adapter keeps its previous values.
        val urls = trackerUrls
        if (urls.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.trackers_recycler)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.trackers_empty_indicator)!!.visibility = View.GONE

            trackersAdapter.setValues(urls)
        } else {
            requireView().findViewById<RecyclerView>(R.id.trackers_recycler)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.trackers_empty_indicator)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Returns null once the fragment no longer has a context.
     */
    private fun getClipboardManager(): ClipboardManager? {
        return context?.let {
            it.getClipboardManager()
        }
    }

    override fun createViewModel(): TrackersPresenter {
        return getViewModel<TrackersPresenter>()
    }

    /**
     * Every state update redraws all six counts and the tracker list together.
     */
    override fun renderState(state: TrackersViewState) {
        with(state) {
            updateSwarmStats(
                dhtPeersCount = dhtPeersCount,
                dhtSeedCount = dhtSeedCount,
                lsdPeersCount = lsdPeersCount,
                lsdSeedCount = lsdSeedCount,
                pexPeersCount = pexPeersCount,
                pexSeedCount = pexSeedCount
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTrackersControls()
        // Loading is requested only after the controls exist, so the first rendered state finds
        // the views ready.
        dispatchIntent(TrackersIntent.LoadTrackers(downloadId))
    }
}
