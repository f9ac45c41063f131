/*
 * Callback through which implementers are handed a MainTorrentItem in onTorrentCompleted.
 */
package com.torlatra.torrent.billing.ui;

import com.torlatra.torrent.downloadlist.MainTorrentItem;

import org.jetbrains.annotations.NotNull;

public interface TorrentCompletedListener {

    void onTorrentCompleted(@NotNull MainTorrentItem torrent);

}
