package com.torlatra.torrent.feature.main.screen.download

import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.destination.TorrentRepository
import com.torlatra.torrent.details.TorrentListStore
import com.torlatra.torrent.presentation.update.TorrentNameStore
import org.koin.dsl.module

/**
 * One download's screens: its tabs, trackers and destination folder, all served by the
 * TorrentManager of EngineModule.
 */
object DownloadModule {
    val module = module {
        single<TorrentListStore> { get<TorrentManager>() }
        single<TorrentNameStore> { get<TorrentManager>() }
        single<TorrentRepository> { get<TorrentManager>() }
    }
}
