/*
 * Implements TorrentEntityDao over two Room DAOs, keeping each download info row together with its
 * file rows. Reads load the info rows first and then attach files to each one. Writes store the
 * files before the info rows, and removal deletes the files before the info row.
 */
package com.torlatra.torrent.data.room

import android.util.Log
import com.torlatra.torrent.data.room.dao.DownloadFileDao
import com.torlatra.torrent.data.room.dao.DownloadInfoDao
import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity

class DatabaseProvider(
    private val torrentDao: DownloadInfoDao,
    private val fileDao: DownloadFileDao
) : TorrentEntityDao {
    private val logTag = DatabaseProvider::class.java.simpleName

    override fun getEntities(): List<DownloadInfoDatabaseEntity> {
        val result = torrentDao.findAll()
        Log.d(logTag, result.toString())
        result.forEach { item ->
            item.files = fileDao.findByTorrentKey(item.createdTorrentUri)
        }
        return result
    }

    override fun addEntity(entity: DownloadInfoDatabaseEntity) {
        fileDao.insert(entity.files)
        torrentDao.insert(listOf(entity))
    }

    // Deletes the entity together with its stored files.
    override fun remove(entity: DownloadInfoDatabaseEntity) {
        entity.files.forEach { file ->
            fileDao.remove(file)
        }
        torrentDao.remove(entity)
    }

    override fun setEntities(entities: List<DownloadInfoDatabaseEntity>) {
        entities.forEach { entity ->
            fileDao.insert(entity.files)
        }
        torrentDao.insert(entities)
    }
}
