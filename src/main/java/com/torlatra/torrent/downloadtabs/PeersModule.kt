/*
 * Koin module that registers a download-details view-model factory and one shared interactor, both
 * built from dependencies Koin resolves.
 */
package com.torlatra.torrent.downloadtabs

import com.torlatra.torrent.details.DownloadDetailsInteractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val peersModule = module {
    viewModel {
        DownloadDetailsViewModel(
            get(),
            get()
        )
    }

    single {
        DownloadDetailsInteractor(
            get()
        )
    }
}
