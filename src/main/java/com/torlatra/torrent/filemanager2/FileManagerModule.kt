package com.torlatra.torrent.filemanager2

import com.torlatra.torrent.callbacks.FileCallbacks
import com.torlatra.torrent.callbacks.TorrentListProvider
import com.torlatra.torrent.filemanager.FileManagerInteractor
import com.torlatra.torrent.ui.storage.FileSystemDataSource
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val fileManagerModule = module {
    factory { (mode: FileManagerMode, path: String) -> FileManagerFragment.newInstance(mode, path) }
    // torrentSelectAllowed is handed on to the interactor factory below, so each view model gets
    // its own interactor.
    viewModel { (torrentSelectAllowed: Boolean) -> FileManagerViewModel(get { parametersOf(torrentSelectAllowed) }, get()) }
    factory { (torrentSelectAllowed: Boolean) -> FileManagerInteractor(torrentSelectAllowed, get(), get(), get())  }
    // The removable storages of the storage lists (file manager, add-torrent details, main list)
    single { FileSystemDataSource(androidContext()) }
    single<TorrentListProvider> { get<FileSystemDataSource>() }
    // The main list adds, removes and rescans storages through the same source
    single<FileCallbacks> { get<FileSystemDataSource>() }
}
