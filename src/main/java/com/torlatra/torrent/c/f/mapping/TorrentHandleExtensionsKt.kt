package com.torlatra.torrent.c.f.mapping

import com.frostwire.jlibtorrent.TorrentFlags
import com.frostwire.jlibtorrent.TorrentHandle

/**
 * Derived from the Int hashCode of infoHash(), so values stay within Int range.
 */
val TorrentHandle.id: Long get() = this.infoHash().hashCode().toLong()

val TorrentHandle.isPaused: Boolean get() = this.status().flags().and_(TorrentFlags.PAUSED).nonZero()
