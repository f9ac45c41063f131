package com.torlatra.torrent.create.state

/**
 * Every field defaults to an empty string, so copy() can fill the state in step by step.
 */
data class CreateTorrentViewState(
    val torrentName: String = "",
    val allFilesCount: String = "",
    val totalSize: String = "",
    val destinationFolder: String = ""
)
