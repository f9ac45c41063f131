/*
 * Looks up a DownloadInfo by id, which may be absent, and renames the torrent with that id.
 */
package com.torlatra.torrent.destination;

import com.torlatra.torrent.download.model.DownloadInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TorrentRepository {
    @Nullable
    DownloadInfo findTorrent(long id);

    void rename(long id, @NotNull String name);
}
