/*
 * Registers a Koin module: a new MainFragment per request, a MainViewModel, and one shared
 * TorrentListInteractor whose dependencies Koin resolves.
 */
package com.torlatra.torrent.main

import com.torlatra.torrent.downloadlist.TorrentListInteractor

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val module = module {
    factory { MainFragment() }
    viewModel { MainViewModel(get(), get(), get()) }
    single { TorrentListInteractor(get(), get(), get(), get(), get()) }
}
