package com.torlatra.torrent.c.f.mapping

import com.frostwire.jlibtorrent.alerts.Alert
import com.frostwire.jlibtorrent.alerts.TorrentAlert

/**
 * False when the alert is not a TorrentAlert; otherwise whatever handle().isValid() returns.
 */
fun Alert<*>.hasValidTorrentHandle(): Boolean {
    return ((this as? TorrentAlert<*>)?.handle()?.isValid()) ?: false
}

fun Alert<*>.isTorrentAlert(): Boolean {
    return this is TorrentAlert<*>
}
