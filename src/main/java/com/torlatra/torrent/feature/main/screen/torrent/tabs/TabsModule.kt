package com.torlatra.torrent.feature.main.screen.torrent.tabs

import org.koin.core.module.Module

/**
 * The download tabs screen's bindings (DownloadDetailsViewModel and DownloadDetailsInteractor),
 * under the name App registers.
 */
object TabsModule {
    val module: Module get() = com.torlatra.torrent.downloadtabs.peersModule
}
