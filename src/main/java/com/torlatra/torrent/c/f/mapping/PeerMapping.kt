/*
 * Copies a jlibtorrent PeerInfo's address, speeds, client, source and flags into the app's Peer
 * model, for one peer or a whole list.
 */
package com.torlatra.torrent.c.f.mapping

import com.torlatra.torrent.download.model.Peer
import com.frostwire.jlibtorrent.PeerInfo

fun PeerInfo.toPeer(): Peer = Peer(
        ip(),
        downSpeed(),
        upSpeed(),
        client(),
        source().toInt(),
        flags()
)

fun List<PeerInfo>.toPeers() = map { it.toPeer() }
