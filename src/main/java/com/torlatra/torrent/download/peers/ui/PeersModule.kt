/*
 * Koin bindings in which the presenter is a view model built with an injected PeersInteractor, and
 * that interactor is one shared instance built from a TorrentFlowSource.
 */
package com.torlatra.torrent.download.peers.ui

import com.torlatra.torrent.domain.stream.PeersInteractor
import com.torlatra.torrent.domain.stream.TorrentFlowSource
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val peersModule = module {
    viewModel { PeersPresenter(get()) }

    single { PeersInteractor(get<TorrentFlowSource>()) }
}
