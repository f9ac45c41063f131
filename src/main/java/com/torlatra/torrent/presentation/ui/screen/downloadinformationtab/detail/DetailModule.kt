/*
 * Registers with Koin the detail screen's view model and one shared DownloadDetailInteractor, each
 * built from injected dependencies.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail

import com.torlatra.torrent.download.detail.DownloadDetailInteractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val detailModule: Module = module {
    viewModel { DownloadDetailViewModel(get()) }
    single { DownloadDetailInteractor(get()) }
}
