package com.torlatra.torrent.di.addtorrent;

import com.torlatra.torrent.filemanager2.FileManagerMode;

import org.jetbrains.annotations.NotNull;

/**
 * Reports progress by downloadId, the added torrent with its mode, or cancellation.
 */
public interface TorrentEventListener {

    void onTorrentAdded(@NotNull
    FileManagerMode mode, @NotNull
    String name);

    void onCancel();

    void onProgressUpdated(long downloadId, @NotNull
    String status);

}
