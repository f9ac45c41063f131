package com.torlatra.torrent;

/**
 * The listener that a DownloadInfoAdapter keeps (setListener); the adapter calls none of its
 * members.
 */
public interface DownloadListListener {
}
