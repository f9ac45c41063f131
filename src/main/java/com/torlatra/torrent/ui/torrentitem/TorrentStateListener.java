/*
 * Three callbacks, each passing the MainTorrentItem concerned, for a torrent being paused, resumed
 * or removed.
 */
package com.torlatra.torrent.ui.torrentitem;

import com.torlatra.torrent.downloadlist.MainTorrentItem;

import org.jetbrains.annotations.NotNull;

public interface TorrentStateListener {

    void onTorrentPaused(@NotNull MainTorrentItem torrent);

    void onTorrentResumed(@NotNull MainTorrentItem torrent);

    void onTorrentRemoved(@NotNull MainTorrentItem torrent);

}
