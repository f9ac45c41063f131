package com.torlatra.torrent.create.state

/**
 * Two payload-free singleton events, Dismiss and Back, matched by identity in a when.
 */
sealed class CreateTorrentEvent {
    object Dismiss : CreateTorrentEvent()
    object Back : CreateTorrentEvent()
}
