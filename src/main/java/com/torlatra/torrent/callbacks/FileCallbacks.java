package com.torlatra.torrent.callbacks;

import org.jetbrains.annotations.NotNull;

public interface FileCallbacks {
    /**
     * @param path path which should be added.
     */
    void selectFile(@NotNull String path);

    /**
     * Takes a non-null path, the same as selectFile.
     */
    void removeFile(@NotNull String path);

    void init();
}
