package com.torlatra.torrent.addtorrent.contract

/**
 * The screen starts loading: the progress bar shows until the torrent has been checked.
 */
data class AddTorrentState(
    val isLoading: Boolean = true,
    val torrentName: String = "",
    val isStarted: Boolean = false
)
