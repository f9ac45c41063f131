/*
 * Callback that reports a path string when it is selected or removed.
 */
package com.torlatra.torrent.filemanager2;

import org.jetbrains.annotations.NotNull;

public interface PathListener {

    void onPathSelected(@NotNull
    String path);

    void onPathRemoved(@NotNull
    String path);

}
