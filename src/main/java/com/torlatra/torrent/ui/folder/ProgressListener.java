/*
 * Callback that hands implementers the FolderItem whose progress has changed.
 */
package com.torlatra.torrent.ui.folder;

import com.torlatra.torrent.files.tree.FileListItem.FolderItem;

import org.jetbrains.annotations.NotNull;

public interface ProgressListener {

    void onProgressChanged(@NotNull
    FolderItem folder);

}
