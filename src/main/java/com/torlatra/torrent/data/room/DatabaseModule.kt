/*
 * Koin wiring: one database, its two DAOs taken from it, and DatabaseProvider built from those
 * DAOs and also served as TorrentEntityDao.
 */
package com.torlatra.torrent.data.room

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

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

    single<TorrentEntityDao> {
        get<DatabaseProvider>()
    }
}
