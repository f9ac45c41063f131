package com.torlatra.torrent.presentation.ui.screen.missingdirectory

import com.torlatra.torrent.destination.DestinationChanger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val missingDirectoryModule = module {
    // Both definitions are created with the ids of the downloads whose folder is missing and the
    // id of the clicked one as parameters
    viewModel { (downloadIds: List<Long>, downloadId: Long) ->
        MissingDirectoryPresenter(
            get { parametersOf(downloadIds, downloadId) }
        )
    }

    // A factory, so each dialog gets an interactor for its own downloads.
    factory { (downloadIds: List<Long>, downloadId: Long) ->
        DestinationChanger(
            get(),
            get(),
            downloadIds,
            downloadId
        )
    }
}
