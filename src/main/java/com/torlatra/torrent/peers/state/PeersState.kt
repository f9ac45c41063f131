/*
 * Sealed state whose only subtype, Loaded, carries a list of peers.
 */
package com.torlatra.torrent.peers.state

import com.torlatra.torrent.download.model.Peer

sealed class PeersState {
    class Loaded(
        val peers: List<Peer>
    ) : PeersState()
}
