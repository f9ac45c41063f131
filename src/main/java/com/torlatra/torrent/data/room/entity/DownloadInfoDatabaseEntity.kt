/*
 * Room entity for a download's settings, keyed by the created torrent URI; files is marked
 * @Ignore, so Room neither stores nor loads it for this table.
 */
package com.torlatra.torrent.data.room.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class DownloadInfoDatabaseEntity(
    @PrimaryKey
    var createdTorrentUri: String = "",
    var destinationFolder: String = "",
    var isSequential: Boolean = false,
    var isQueueFilesDownload: Boolean = false,
    var isScanned: Boolean = false,
    @Ignore
    var files: List<DownloadFileDatabaseEntity> = emptyList()
)
