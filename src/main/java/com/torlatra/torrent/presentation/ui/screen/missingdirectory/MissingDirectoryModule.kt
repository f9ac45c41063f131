package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.domain.missingdirectory.MissingDirectoryInteractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val missingDirectoryModule = module {
    // Both definitions are created with the download info list and its count as parameters
    viewModel { (downloadInfosHashes: List<String>, downloadInfosCount: Long) ->
        MissingDirectoryViewModel(
            get { parametersOf(downloadInfosHashes, downloadInfosCount) }
        )
    }

    // A single is built once; parameters given on later requests do not create a new interactor.
    single { (downloadInfosHashes: List<String>, downloadInfosCount: Long) ->
        MissingDirectoryInteractor(
            get(),
            get(),
            downloadInfosHashes,
            downloadInfosCount
        )
    }
}
