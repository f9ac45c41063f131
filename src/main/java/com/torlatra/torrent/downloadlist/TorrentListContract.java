/*
 * Declares the torrent list's operations: start and stop, a replayed stream of the list, streams
 * of the total count, active count and pause state, and commands that select all, set sequential
 * mode, and pause, resume, remove, delete or rename torrents by id.
 */
package com.torlatra.torrent.downloadlist;

import com.torlatra.torrent.download.model.DownloadInfo;
import com.torlatra.torrent.c.f.state.PauseReason;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public interface TorrentListContract {
    void start();

    void stop();

    @NotNull
    BehaviorSubject<List<DownloadInfo>> observeTorrents();

    @NotNull
    Observable<Long> observeTotalCount();

    @NotNull
    Observable<Long> observeActiveCount();

    @NotNull
    Observable<PauseReason> observeState();

    void setSelectAll(boolean isSelectAll);

    void setPaused(@NotNull List<Long> torrentIds, boolean isPaused);

    void setSequential(boolean isChecked);

    void delete(long torrentId);

    void remove(@NotNull List<Long> removed);

    void pause(@NotNull List<Long> paused);

    void rename(long torrentId, @NotNull String name);
}
