package com.torlatra.torrent.c.f.mapping

import com.torlatra.torrent.download.model.Peer
import f.h.a.m_2

/**
 * Positional arguments must stay in Peer's constructor order.
 */
fun m_2.toPeer(): Peer = Peer(
        e(),
        b(),
        g(),
        a(),
        f(),
        c()
)

/**
 * One Peer per entry, order kept.
 */
fun List<m_2>.toPeers() = map { it.toPeer() }
