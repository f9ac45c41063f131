package com.torlatra.torrent.screen.addtorrent;

import com.torlatra.bitTorrent.DownloadInfo;

/**
 * The add screen as the service client sees it: the download being added, and the news of it.
 */
public interface TorrentSelectionListener {
    void onDownloadInfoUpdated(DownloadInfo info);

    void onTorrentError(int status);

    void onStateChanged(int state);

    void setDownloadInfo(DownloadInfo info);

    DownloadInfo getDownloadInfo();

    int getDownloadId();

    String getDownloadPath();
}
