/*
 * Immutable snapshot of the advanced settings. Fresh state allows three max downloads, has every
 * completion alert off and uses language "default".
 */
package com.torlatra.torrent.settings.advanced.state

data class SettingsAdvancedViewState(
    val maxDownloads: Int = 3,
    val isDownloadCompleteNotification: Boolean = false,
    val isDownloadCompleteSound: Boolean = false,
    val isDownloadCompleteVibration: Boolean = false,
    val peerId: String = "",
    val version: String = "",
    val language: String = "default"
)
