package com.torlatra.torrent.notification.main

/**
 * Snapshot fed to MainNotificationState.update. Its defaults (count 0, zero rates, no flags)
 * produce the idle notice.
 */
data class MainNotificationData(
    val isPausedByUser: Boolean = false,
    val isStatusPaused: Boolean = false,
    val isPausedBySchedule: Boolean = false,
    val incompleteDownloadsCount: Int = 0,
    val summary: String = "",
    val summaryDownloadsProgress: Int = 0,
    val downloadSpeed: Long = 0L,
    val uploadSpeed: Long = 0L,
    val downloadSpeedLimit: Long = 0L
)
