package com.torlatra.torrent.peers.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.ViewIds
import com.torlatra.torrent.format.ByteSize
import com.torlatra.torrent.download.model.Peer

class PeerViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once per holder, so each bind only sets text.
     */
    private val ipAddressView: TextView = itemView.findViewById(ViewIds.ipAddress)
    private val clientTypeView: TextView = itemView.findViewById(ViewIds.clientType)
    private val speedDownView: TextView = itemView.findViewById(ViewIds.speedDown)
    private val speedUpView: TextView = itemView.findViewById(ViewIds.speedUp)

    /**
     * The "/s" suffix is concatenated rather than taken from a string resource, which is why this
     * lint check is suppressed.
     */
    @SuppressLint("SetTextI18n")
    fun bind(peer: Peer) {
        ipAddressView.text = peer.ipAddress
        clientTypeView.text = peer.clientName
        speedDownView.text = ByteSize.of(peer.downloadSpeed, 3).format() + "/s"
        speedUpView.text = ByteSize.of(peer.uploadSpeed, 3).format() + "/s"
    }
}
