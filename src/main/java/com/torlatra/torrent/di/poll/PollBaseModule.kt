/*
 * Declares a Koin module with no definitions, so loading it registers nothing.
 */
package com.torlatra.torrent.di.poll

import org.koin.dsl.module

val PollBaseModule = module {
}
