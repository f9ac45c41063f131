package com.torlatra.torrent.notification.complete

/**
 * Values for one download-complete notice: shown name, notification id, file count (which chooses
 * the screen opened on tap) and path.
 */
data class DownloadCompleteNotificationData(
    val name: String,
    val id: Long,
    val filesCount: Int,
    val path: String
)
