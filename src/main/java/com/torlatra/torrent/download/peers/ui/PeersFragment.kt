/*
 * Shows the peer list for one download and replaces it with an empty indicator when there are no
 * peers. The download id comes from the fragment arguments. Once the view exists, the list is
 * attached to the adapter and a Count intent carrying that id is dispatched. Each rendered state
 * replaces the adapter's peers and then switches which of the list and the indicator is visible.
 */
package com.torlatra.torrent.download.peers.ui

import android.os.Bundle
import android.view.View
import com.torlatra.core.common.extension.argumentLong
import com.torlatra.core.common.extension.setupRecyclerView
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.peers.ui.adapter.PeersAdapter
import com.torlatra.torrent.peers.state.PeerCountState
import com.torlatra.torrent.peers.state.PeersViewState
import kotlinx.android.synthetic.main.download_tab_peers.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PeersFragment : BaseFragment<PeerCountState, PeersViewState, EmptyState>(
    R.layout.download_tab_peers,
    hasMenu = false
) {
    private val peerAdapter by lazy { PeersAdapter() }
    /**
     * The key must equal the one newInstance writes, which is taken from this property's name.
     */
    private val downloadId: Long by argumentLong("downloadId")

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        peer_list.setupRecyclerView(peerAdapter)
        dispatchIntent(PeerCountState.Count(downloadId))
    }

    override fun renderState(state: PeersViewState) {
        peerAdapter.setPeers(state.peers)
        updateEmptyState()
    }

    /**
     * Exactly one of the two views is visible: with no peers, the list is hidden and the indicator
     * is shown, otherwise the reverse.
     */
    private fun updateEmptyState() {
        val isEmpty = peerAdapter.isEmpty()
        val peerList = peer_list
        peerList.visibility = if (isEmpty) View.GONE else View.VISIBLE
        val emptyIndicator = list_empty_indicator
        emptyIndicator.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun createViewModel(): PeersPresenter = getViewModel()

    companion object {
        fun newInstance(downloadId: Long): PeersFragment {
            val fragment = PeersFragment()

            fragment.withArguments {
                // PeersFragment::downloadId.name evaluates to "downloadId", the same key
                // argumentLong reads.
                putLong(PeersFragment::downloadId.name, downloadId)
            }

            return fragment
        }
    }
}
