package com.torlatra.torrent.common.files

import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.download.detail.FilePriorityStore
import com.torlatra.torrent.download.files.PieceStore
import com.torlatra.torrent.files.tree.TorrentListSource
import com.torlatra.torrent.naming.NameHolder
import com.torlatra.torrent.naming.NameProvider
import org.koin.dsl.module

/**
 * The files of the downloads, and the destination folder chosen in the file manager, which the
 * main list, the add-torrent details and the missing-directory dialog read.
 */
object FilesModule {
    val module = module {
        single<PieceStore> { get<TorrentManager>() }
        single<FilePriorityStore> { get<TorrentManager>() }
        single<TorrentListSource> { get<TorrentManager>() }

        single<NameProvider> { NameHolder() }
    }
}
