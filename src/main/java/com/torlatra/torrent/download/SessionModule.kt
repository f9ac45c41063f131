/*
 * Registers one TorrentSession per Koin container and binds that same instance to three
 * interfaces, so state written through one is read through the others.
 */
package com.torlatra.torrent.download

import com.torlatra.torrent.usecase.files.TorrentFilesState
import com.torlatra.torrent.usecase.info.TorrentDetailsState
import com.torlatra.torrent.addtorrent.main.TorrentStateSource
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val sessionModule = module {
    single { TorrentSession(androidContext()) }
    single<TorrentStateSource> { get<TorrentSession>() }
    single<TorrentDetailsState> { get<TorrentSession>() }
    single<TorrentFilesState> { get<TorrentSession>() }
}
