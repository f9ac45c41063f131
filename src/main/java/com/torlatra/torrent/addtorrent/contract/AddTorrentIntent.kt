package com.torlatra.torrent.addtorrent.contract

/**
 * What the add-torrent screen asks of its view model.
 */
sealed class AddTorrentIntent {
    /**
     * Sent once the view exists: stores the torrent URI and loads its name.
     */
    object Load : AddTorrentIntent()

    /**
     * Checks whether the torrent with this name is already in the download list.
     */
    class AddTorrent(val name: String) : AddTorrentIntent()

    /**
     * The add button. value = true skips the size and free-space checks.
     */
    class StartTorrent(val value: Boolean) : AddTorrentIntent()

    /**
     * Looks up the id and name of the torrent already in the list, to open its details.
     */
    object ObserveTorrentIdAndName : AddTorrentIntent()
}
