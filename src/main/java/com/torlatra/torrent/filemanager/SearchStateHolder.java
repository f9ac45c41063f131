/*
 * Search state: a subject replays the loading flag, and applyFilter takes query text plus a list
 * of extensions.
 */
package com.torlatra.torrent.filemanager;

import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

public interface SearchStateHolder {
    @NotNull
    BehaviorSubject<Boolean> isLoading();

    void applyFilter(
            @NotNull String text,
            @NotNull List<String> extensions
    );
}
