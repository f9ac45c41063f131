/*
 * Sealed state whose only subtype, Count, carries a Long peer count.
 */
package com.torlatra.torrent.peers.state

sealed class PeerCountState {
    class Count(
        val count: Long
    ) : PeerCountState()
}
