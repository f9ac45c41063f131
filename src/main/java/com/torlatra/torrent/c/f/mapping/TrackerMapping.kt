package com.torlatra.torrent.c.f.mapping

import f.h.a.d

/**
 * One URI per tracker, same order; empty input gives an empty list.
 */
fun List<d>.toTrackerUris(): List<String> = map { it.b() }
