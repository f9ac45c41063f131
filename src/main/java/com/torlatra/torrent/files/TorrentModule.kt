/*
 * Koin wiring: FilesPresenter is built as a ViewModel whose interactor is resolved by get().
 */
package com.torlatra.torrent.files

import com.torlatra.torrent.download.files.DownloadFilesInteractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val torrentModule = module {
    viewModel { FilesPresenter(interactor = get()) }
    // single keeps one DownloadFilesInteractor, shared by every injection.
    single { DownloadFilesInteractor(get()) }
}
