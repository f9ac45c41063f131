package com.torlatra.torrent.c.f.mapping

import f.h.a.f0.c
import f.h.a.f0.x1

/**
 * False when the alert is not an x1; otherwise whatever d().g() returns.
 */
fun c<*>.hasValidTorrentHandle(): Boolean {
    return ((this as? x1<*>)?.d()?.g()) ?: false
}

fun c<*>.isTorrentAlert(): Boolean {
    return this is x1<*>
}
