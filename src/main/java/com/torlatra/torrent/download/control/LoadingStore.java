/*
 * Takes refresh, pause, pause-state, remove and clear commands over lists of torrent ids, and
 * exposes the loading flag as a BehaviorSubject that replays its latest value.
 */
package com.torlatra.torrent.download.control;

import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface LoadingStore {
    void onRefresh();

    void pause(@NotNull List<Long> paused);

    void remove(@NotNull List<Long> removed);

    void setPaused(@NotNull List<Long> torrentIds, boolean isPaused);

    void clearAll();

    @NotNull
    BehaviorSubject<Boolean> isLoading();
}
