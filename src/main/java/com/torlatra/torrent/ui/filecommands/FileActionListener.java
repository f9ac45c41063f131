package com.torlatra.torrent.ui.filecommands;

import com.torlatra.torrent.filemanager.FileSystemItem.FileItem;

import org.jetbrains.annotations.NotNull;

/**
 * Callbacks for download, start and pause of a file manager item.
 */
public interface FileActionListener {

    void onFileDownloaded(@NotNull
    FileItem file);

    void onFileStarted(@NotNull
    FileItem file);

    void onFilePaused(@NotNull
    FileItem file);

}
