package com.torlatra.torrent.add;

/**
 * Results which could be returned by {@link com.torlatra.torrent.addtorrent.main.TorrentAddDelegate#addTorrentFromUrl(String, String)}
 */
public enum AddTorrentResult {
    /**
     * Torrent was added successfully.
     */
    TORRENT_ADDED,
    /**
     * Torrent was not added.
     */
    TORRENT_NOT_ADDED,
    /**
     * Torrent was not added because it is already downloaded.
     */
    TORRENT_ALREADY_DOWNLOADED,
}
