package com.torlatra.torrent.common.add

import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.addtorrent.main.TorrentAddDelegate
import com.torlatra.torrent.createtorrent.CreateTorrentFragment
import com.torlatra.torrent.createtorrent.CreateTorrentViewModel
import com.torlatra.torrent.createtorrent.interactor.CreateTorrentInteractor
import com.torlatra.torrent.filemanager.SearchStateHolder
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Adding torrents: from the add-torrent and create-torrent screens, and the .torrent files chosen
 * in the file manager. Both resolve to the TorrentManager of EngineModule; the create-torrent
 * screen gets the picked file or folder from Screen.TorrentInfoScreen.
 */
object AddModule {
    val module = module {
        single<TorrentAddDelegate> { get<TorrentManager>() }
        single<SearchStateHolder> { get<TorrentManager>() }

        factory { (torrentPath: String) -> CreateTorrentFragment.newInstance(torrentPath) }
        viewModel { (torrentUri: String) -> CreateTorrentViewModel(get { parametersOf(torrentUri) }) }
        factory { (torrentUri: String) -> CreateTorrentInteractor(torrentUri, get(), get()) }
    }
}
