package com.torlatra.torrent.common.add

import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.addtorrent.main.TorrentAddDelegate
import com.torlatra.torrent.filemanager.SearchStateHolder
import org.koin.dsl.module

/**
 * Adding torrents: from the add-torrent and create-torrent screens, and the .torrent files chosen
 * in the file manager. Both resolve to the TorrentManager of EngineModule.
 */
object AddModule {
    val module = module {
        single<TorrentAddDelegate> { get<TorrentManager>() }
        single<SearchStateHolder> { get<TorrentManager>() }
    }
}
