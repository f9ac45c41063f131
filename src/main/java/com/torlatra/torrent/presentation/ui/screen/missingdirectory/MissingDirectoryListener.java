/*
 * Callback receiving a FileManagerMode and a directory path, both annotated as non-null, when a
 * directory is chosen.
 */
package com.torlatra.torrent.presentation.ui.screen.missingdirectory;

import com.torlatra.torrent.filemanager2.FileManagerMode;

import org.jetbrains.annotations.NotNull;

public interface MissingDirectoryListener {
    void onDirectoryChosen(@NotNull FileManagerMode fileManagerMode, @NotNull String path);
}
