/*
 * Declares the Room database holding download info rows and their file rows, and exposes the two
 * DAOs that read and write them; instances are made through buildDatabase.
 */
package com.torlatra.torrent.data.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torlatra.torrent.data.room.dao.DownloadFileDao
import com.torlatra.torrent.data.room.dao.DownloadInfoDao
import com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity
import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity

@Database(
    entities = [
        DownloadInfoDatabaseEntity::class,
        DownloadFileDatabaseEntity::class
    ],
    exportSchema = false,
    version = 1
)
abstract class ATorrentDatabase : RoomDatabase() {
    companion object {
        /**
         * Each call builds a new instance, and the lock on the companion only keeps concurrent
         * builds from overlapping, so callers must keep one instance themselves.
         */
        fun buildDatabase(appContext: Context, databaseName: String = "database") =
            synchronized(this) {
                Room.databaseBuilder(
                    appContext,
                    ATorrentDatabase::class.java,
                    databaseName
                ).build()
            }
    }

    abstract val fileDao: DownloadFileDao

    abstract val torrentDao: DownloadInfoDao
}
