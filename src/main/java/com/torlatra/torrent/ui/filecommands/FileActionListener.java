/*
 * Three callbacks, each passing the affected FileSystemItem.File, for a file being downloaded,
 * started or paused.
 */
package com.torlatra.torrent.ui.filecommands;

import com.torlatra.torrent.filemanager.FileSystemItem;

import org.jetbrains.annotations.NotNull;

public interface FileActionListener {

    void onFileDownloaded(@NotNull
    FileSystemItem.File file);

    void onFileStarted(@NotNull
    FileSystemItem.File file);

    void onFilePaused(@NotNull
    FileSystemItem.File file);

}
