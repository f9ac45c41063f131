package com.torlatra.torrent.data.room

import l.b.a.b.b.b.androidContext
import l.b.c.module

val databaseModule = module {
    single {
        ATorrentDatabase.buildDatabase(
            androidContext()
        )
    }

    single {
        get<ATorrentDatabase>().torrentDao
    }

    single {
        get<ATorrentDatabase>().fileDao
    }

    single {
        DatabaseProvider(
            get(), get()
        )
    }

    // Exposes the same DatabaseProvider singleton under the interface rather than a second
    // instance.
    single<TorrentEntityDao> {
        get<DatabaseProvider>()
    }
}
