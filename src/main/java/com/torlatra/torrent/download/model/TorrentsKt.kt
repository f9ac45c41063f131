package com.torlatra.torrent.download.model

import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity

/*
 * Utils.
 */
internal fun List<DownloadInfo>.ids(): List<Long> {
    // torrentHash serves as the id here and in getById.
    return map { it.torrentHash }
}

/**
 * Returns the first torrent with a matching torrentHash, or null if none matches.
 */
fun List<DownloadInfo>.getById(id: Long): DownloadInfo? {
    return find { it.torrentHash == id }
}

fun List<DownloadInfo>.toDatabaseEntity(): List<DownloadInfoDatabaseEntity> {
    return map(DownloadInfo::toEntity)
}

/**
 * Calculate download speed for all torrents.
 *
 * @return total download speed for all torrents.
 */
fun List<DownloadInfo>.downloadSpeed(): Long {
    var speed: Long = 0

    forEach {
        // A torrent whose speed can't be read is skipped.
        try {
            speed += it.downloadSpeed
        } catch (e: Exception) {
        }
    }

    return speed
}

/**
 * Calculate upload speed for all torrents.
 *
 * @return upload speed for all torrents.
 */
fun List<DownloadInfo>.uploadSpeed(): Long {
    // Unlike downloadSpeed, an exception from any uploadSpeed propagates to the caller.
    return sumOf { it.uploadSpeed }
}
