/*
 * Exposes the torrent list as a BehaviorSubject, so a new subscriber first receives the latest
 * list it holds.
 */
package com.torlatra.torrent.domain.stream;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.subjects.BehaviorSubject;

public interface TorrentFlowSource {
    @NotNull
    BehaviorSubject<List<DownloadInfo>> observeTorrents();
}
