package com.torlatra.torrent.di.addtorrent;

import com.torlatra.torrent.filemanager2.FileManagerMode;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the file manager in a mode, opens a download by downloadId, or cancels.
 */
public interface TorrentEventListener {

    void navigateToFileManager(@NotNull
    FileManagerMode mode, @NotNull
    String path);

    void onCancel();

    void onProgressUpdated(long downloadId, @NotNull
    String status);

}
