/*
 * Immutable view state for the peer screen; the list defaults to empty.
 */
package com.torlatra.torrent.peers.state

import com.torlatra.torrent.download.model.Peer

data class PeersViewState(
    val peers: List<Peer> = emptyList()
)
