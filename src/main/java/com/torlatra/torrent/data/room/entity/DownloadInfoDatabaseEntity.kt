package com.torlatra.torrent.data.room.entity

/**
 * All fields are mutable with defaults, and files starts as an empty list rather than null.
 */
data class DownloadInfoDatabaseEntity(
    var createdTorrentUri: String = "",
    var destinationFolder: String = "",
    var isSequential: Boolean = false,
    var isQueueFilesDownload: Boolean = false,
    var isScanned: Boolean = false,
    var files: List<DownloadFileDatabaseEntity> = emptyList()
)
