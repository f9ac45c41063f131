package com.torlatra.torrent.c.f.mapping

import f.h.a.a0
import f.h.a.z

/**
 * Derived from the Int hashCode of f(), so values stay within Int range.
 */
val a0.id: Long get() = this.f().hashCode().toLong()

val a0.isPaused: Boolean get() = this.p().e().a(z.e).e()
