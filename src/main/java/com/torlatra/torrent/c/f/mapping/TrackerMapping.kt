/*
 * Reduces announce entries to their tracker URLs and keeps their order.
 */
package com.torlatra.torrent.c.f.mapping

import com.frostwire.jlibtorrent.AnnounceEntry

fun List<AnnounceEntry>.toTrackerUris(): List<String> = map { it.url() }
