/*
 * Does nothing with the handle; its one shared instance is addTorrent's default onCreated
 * callback.
 */
package com.torlatra.torrent.session

import com.frostwire.jlibtorrent.TorrentHandle

class EmptyTorrentHandleCallback : (TorrentHandle) -> Unit {
    override fun invoke(it: TorrentHandle) {}

    companion object {
        val instance = EmptyTorrentHandleCallback()
    }
}
