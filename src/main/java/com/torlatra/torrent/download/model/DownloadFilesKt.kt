package com.torlatra.torrent.download.model

import com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity

/*
 * Utils.
 */

/**
 * Get downloaded bytes count only for selected files.
 */
val List<DownloadFile>.selectedDownloadedSize: Long get() = selectedFiles.sumOf { it.downloadedBytes }

/**
 * Get total bytes count only for selected files.
 */
val List<DownloadFile>.selectedTotalSize: Long get() = selectedFiles.sumOf { it.totalBytes }

/**
 * Get count of selected files.
 */
val List<DownloadFile>.selectedCount: Int get() = count { it.isSelected }

/**
 * Get selected files only.
 */
val List<DownloadFile>.selectedFiles: List<DownloadFile> get() = filter { it.isSelected }

/**
 * Every entity gets the same createdTorrentUri. The output keeps input order, and an empty list
 * gives an empty list.
 */
fun List<DownloadFile>.toDatabaseEntity(createdTorrentUri: String): List<DownloadFileDatabaseEntity> {
    return map {
        it.toDatabaseEntity(createdTorrentUri)
    }
}
