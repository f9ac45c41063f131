/*
 * Callback pair that passes a Folder item to implementers when it is opened and when it is closed.
 */
package com.torlatra.torrent.presentation.ui.common.torrentfileadapter.folder;

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem.Folder;

import org.jetbrains.annotations.NotNull;

public interface FolderItemListener {

    void onFolderOpened(@NotNull
    Folder folder);

    void onFolderClosed(@NotNull
    Folder folder);

}
