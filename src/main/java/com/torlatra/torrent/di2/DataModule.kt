/*
 * Registers a single shared TorrentActionsController with Koin, built from the LoadingStore the
 * container resolves.
 */
package com.torlatra.torrent.di2

import com.torlatra.torrent.download.control.LoadingStore
import com.torlatra.torrent.download.control.TorrentActionsController
import org.koin.dsl.module

val dataModule = module {
    single {
        TorrentActionsController(get<LoadingStore>())
    }
}
