package com.torlatra.torrent.createtorrent

import com.torlatra.torrent.createtorrent.interactor.CreateTorrentInteractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val createTorrentModule = module {
    // Screen.TorrentInfoScreen hands over the picked file or folder
    factory { (torrentPath: String) -> CreateTorrentFragment.newInstance(torrentPath) }
    viewModel { (torrentUri: String) -> CreateTorrentViewModel(get { parametersOf(torrentUri) }) }
    factory { (torrentUri: String) -> CreateTorrentInteractor(torrentUri, get(), get()) }
}
