package com.torlatra.torrent.feature.main.screen.torrent.peers

import org.koin.core.module.Module

/**
 * The peers tab's bindings (PeersPresenter and PeersInteractor), under the name App registers.
 */
object PeersModule {
    val peersModule: Module get() = com.torlatra.torrent.download.peers.ui.peersModule
}
