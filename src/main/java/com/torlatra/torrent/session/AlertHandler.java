/*
 * Session callback receiving each updated DownloadInfo and a separate finish signal.
 */
package com.torlatra.torrent.session;

import com.torlatra.torrent.download.model.DownloadInfo;

import org.jetbrains.annotations.NotNull;

public interface AlertHandler {
    void onTorrentUpdated(@NotNull final DownloadInfo deltaBean);

    void onFinished();
}
