/*
 * Adds a tracker URI to the torrent with the given id, and exposes the torrent list as a
 * BehaviorSubject that replays its latest value.
 */
package com.torlatra.torrent.presentation.update;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.subjects.BehaviorSubject;

public interface TorrentNameStore {
    void addTracker(long id, @NotNull String trackerUri);

    @NotNull
    BehaviorSubject<List<DownloadInfo>> observeTorrents();
}
