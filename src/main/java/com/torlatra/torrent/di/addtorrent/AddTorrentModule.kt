/*
 * Wires the add-torrent screen into Koin: the fragment, main view model and interactor take a
 * torrent path parameter, while the details and files view models use singleton use cases.
 */
package com.torlatra.torrent.di.addtorrent

import com.torlatra.torrent.addtorrent.main.AddTorrentMainInteractor
import com.torlatra.torrent.usecase.files.FileSelectionUseCase
import com.torlatra.torrent.usecase.info.TorrentInfoUseCase
import com.torlatra.torrent.addfiles.AddTorrentFilesViewModel
import com.torlatra.torrent.addtorrent.AddTorrentFragment
import com.torlatra.torrent.addtorrent.AddTorrentMainViewModel
import com.torlatra.torrent.presentation.ui.screen.addtorrent.details.DetailsViewModel
import java.net.URLDecoder
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val AddTorrentModule = module {
    // The path arrives URL-encoded and is decoded as UTF-8, so %2F becomes /.
    factory { (torrentPath: String) ->
        AddTorrentFragment.newInstance(URLDecoder.decode(torrentPath, "utf-8"))
    }
    // Forwards the path so the resolved interactor serves the same torrent.
    viewModel { (torrentPath: String) ->
        AddTorrentMainViewModel(get(parameters = { parametersOf(torrentPath) }))
    }
    factory { (torrentPath: String) ->
        AddTorrentMainInteractor(torrentPath, get(), get())
    }

    viewModel { DetailsViewModel(get(), get()) }
    single { TorrentInfoUseCase(get(), get(), get()) }

    viewModel { AddTorrentFilesViewModel(get()) }
    single { FileSelectionUseCase(get()) }
}
