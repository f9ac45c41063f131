package com.torlatra.torrent.presentation.update;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TorrentNameStore {
    void renameTorrent(long id, @NotNull String name);

    /**
     * Emits whole DownloadInfo lists, not bare name strings.
     */
    @NotNull
    g.b.r.a<List<DownloadInfo>> getNames();
}
