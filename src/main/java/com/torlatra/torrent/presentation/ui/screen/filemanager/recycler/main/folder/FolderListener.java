/*
 * Callback receiving a selected FileSystemItem.Folder, which may be null according to its
 * annotation.
 */
package com.torlatra.torrent.presentation.ui.screen.filemanager.recycler.main.folder;

import com.torlatra.torrent.filemanager.FileSystemItem;

import org.jetbrains.annotations.Nullable;

public interface FolderListener {
    void onFolderSelected(@Nullable FileSystemItem.Folder folder);
}
