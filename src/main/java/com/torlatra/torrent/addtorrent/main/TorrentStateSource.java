/*
 * Read side of a torrent being added: two BehaviorSubjects replay the latest progress and
 * downloaded byte count to each new subscriber, while files, download info and libtorrent metadata
 * may be null and the save path and size info never are.
 */
package com.torlatra.torrent.addtorrent.main;

import com.torlatra.torrent.download.TorrentSizeInformation;
import com.torlatra.torrent.download.model.DownloadFile;
import com.torlatra.torrent.download.model.DownloadInfo;

import com.frostwire.jlibtorrent.TorrentInfo;

import java.io.IOException;
import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TorrentStateSource {
    @NotNull
    BehaviorSubject<Integer> observeProgress();

    @NotNull
    BehaviorSubject<Long> observeDownloadedBytes();

    @Nullable
    List<DownloadFile> getFiles();

    @Nullable
    DownloadInfo getTorrent();

    @Nullable
    TorrentInfo getStartStatus();

    @NotNull
    String getSavePath();

    @NotNull
    TorrentSizeInformation getSizeInfo();

    /**
     * Declared to throw IOException, so every caller must handle a failed path change.
     */
    void setDownloadPath(@NotNull String path) throws IOException;
}
