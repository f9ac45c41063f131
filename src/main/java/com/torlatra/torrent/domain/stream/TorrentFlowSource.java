package com.torlatra.torrent.domain.stream;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TorrentFlowSource {
    /**
     * Each emission is a whole list of DownloadInfo, never a single item.
     */
    @NotNull
    g.b.r.a<List<DownloadInfo>> observeTorrents();
}
