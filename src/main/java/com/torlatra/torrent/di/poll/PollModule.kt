/*
 * Koin module that builds a new VpnPollFragment on every request.
 */
package com.torlatra.torrent.di.poll

import org.koin.dsl.module

val PollModule = module {
    factory {
        VpnPollFragment.newInstance()
    }
}
