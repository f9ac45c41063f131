/*
 * Callback that hands implementers the FileItem whose state changed.
 */
package com.torlatra.torrent.presentation.gallery.adapter;

import com.torlatra.torrent.files.tree.FileListItem.FileItem;

import org.jetbrains.annotations.NotNull;

public interface StateListener {

    void onStateChanged(@NotNull
    FileItem item);

}
