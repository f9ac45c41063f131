/*
 * Callback pair that hands implementers a MainTorrentItem when it is added to the list and when it
 * is deleted.
 */
package com.torlatra.torrent.billing.ui;

import com.torlatra.torrent.downloadlist.MainTorrentItem;

import org.jetbrains.annotations.NotNull;

public interface TorrentEventsListener {

    void onTorrentAddedToList(@NotNull MainTorrentItem torrent);

    void onTorrentDeleted(@NotNull MainTorrentItem torrent);

}
