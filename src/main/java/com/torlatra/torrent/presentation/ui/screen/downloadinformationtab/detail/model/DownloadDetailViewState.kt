/*
 * Immutable snapshot rendered by the detail screen. Every property has a default, so
 * DownloadDetailViewState() is the empty state the view model starts from.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model

import android.content.Context
import com.torlatra.torrent.format.formatDuration

data class DownloadDetailViewState(
    val bytesDownloaded: Long = 0,
    val progress: Int = 0,
    val totalBytes: Long = 0,
    val connectedPeersCount: Int = 0,
    val peersCount: Int = 0,
    val downloadSpeed: Long = 0,
    val uploadSpeed: Long = 0,
    val downloadSpeeds: List<Long> = emptyList(),
    val uploadSpeeds: List<Long> = emptyList(),
    val dhtPeersCount: Int = 0,
    val dhtSeedCount: Int = 0,
    val lsdPeersCount: Int = 0,
    val lsdSeedCount: Int = 0,
    val pexPeersCount: Int = 0,
    val pexSeedCount: Int = 0,
    val isSequential: Boolean = false,
    val isQueueFilesDownload: Boolean = false,
    val destinationFolder: String = "",
    val hashCodeString: String = "",
    val trackersUri: List<String> = emptyList(),
    val timeLeft: Long = 0,
    val pieces: List<Boolean> = emptyList()
) {

    /**
     * formatDuration needs a Context, so the state keeps only the raw timeLeft number and the
     * caller supplies the Context when it needs the text.
     */
    fun getTimeLeftText(context: Context): String = formatDuration(context, timeLeft)
}
