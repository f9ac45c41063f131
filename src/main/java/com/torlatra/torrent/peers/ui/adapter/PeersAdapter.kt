/*
 * Feeds a RecyclerView from a list that can be replaced: setPeers swaps in a new list,
 * onCreateViewHolder inflates a row, and onBindViewHolder passes that row's peer to
 * PeerViewHolder.bind.
 */
package com.torlatra.torrent.peers.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R
import com.torlatra.torrent.download.model.Peer

class PeersAdapter : RecyclerView.Adapter<PeerViewHolder>() {
    private var peers: List<Peer> = emptyList()

    override fun getItemCount(): Int = peers.size

    fun isEmpty(): Boolean = peers.isEmpty()

    override fun onBindViewHolder(holder: PeerViewHolder, position: Int) {
        holder.bind(peers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeerViewHolder {
        with(LayoutInflater.from(parent.context)) {
            // Passing false for attachToRoot lets the RecyclerView attach the row itself.
            return PeerViewHolder(inflate(R.layout.inflate_peerseed, parent, false))
        }
    }

    fun setPeers(items: List<Peer>) {
        peers = items
        // Every row is rebound, because no per-item diff is computed.
        notifyDataSetChanged()
    }
}
