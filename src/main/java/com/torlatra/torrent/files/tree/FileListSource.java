/*
 * Streams lists of VideoStorageFile through an Observable and offers clear() with no arguments.
 */
package com.torlatra.torrent.files.tree;

import com.torlatra.torrent.lifecycle.VideoStorageFile;

import java.util.List;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public interface FileListSource {
    @NotNull
    Observable<List<VideoStorageFile>> observeFiles();

    void clear();
}
