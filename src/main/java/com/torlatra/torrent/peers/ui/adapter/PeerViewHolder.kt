/*
 * Holds one peer row's text views and fills them from a Peer with its address, its client, and its
 * download and upload speeds formatted as byte sizes per second.
 */
package com.torlatra.torrent.peers.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlatra.torrent.R
import com.torlatra.torrent.format.ByteSize
import com.torlatra.torrent.download.model.Peer

class PeerViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup uses !!, so a layout that lacks any of these ids throws when the holder is
     * created.
     */
    private val ipAddressView: TextView = itemView.findViewById(R.id.ipAddress)!!
    private val clientTypeView: TextView = itemView.findViewById(R.id.clientType)!!
    private val speedDownView: TextView = itemView.findViewById(R.id.speedDown)!!
    private val speedUpView: TextView = itemView.findViewById(R.id.speedUp)!!

    @SuppressLint("SetTextI18n")
    fun bind(peer: Peer) {
        ipAddressView.text = peer.ip
        clientTypeView.text = peer.client
        // The speed is converted to Long before formatting, and "/s" is appended.
        speedDownView.text = ByteSize.of(peer.downSpeed.toLong(), 3).format() + "/s"
        speedUpView.text = ByteSize.of(peer.upSpeed.toLong(), 3).format() + "/s"
    }
}
