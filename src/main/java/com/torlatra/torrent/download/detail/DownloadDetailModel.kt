/*
 * Holds one snapshot of a download for the detail screen, filled by position in
 * DownloadDetailInteractor.buildDetail. pieces is one flat list of piece flags in file order, and
 * hashCodeString is empty when the download has no handle.
 */
package com.torlatra.torrent.download.detail

data class DownloadDetailModel(
    val bytesDownloaded: Long,
    val progress: Int,
    val totalBytes: Long,
    val connectedPeersCount: Int,
    val peersCount: Int,
    val timeLeft: Long,
    val downloadSpeed: Long,
    val uploadSpeed: Long,
    val downloadSpeeds: List<Long>,
    val uploadSpeeds: List<Long>,
    val dhtPeersCount: Int,
    val dhtSeedCount: Int,
    val lsdPeersCount: Int,
    val lsdSeedCount: Int,
    val pexPeersCount: Int,
    val pexSeedCount: Int,
    val isSequential: Boolean,
    val isQueueFilesDownload: Boolean,
    val destinationFolder: String,
    val hashCodeString: String,
    val trackersUri: List<String>,
    val pieces: List<Boolean>
)
