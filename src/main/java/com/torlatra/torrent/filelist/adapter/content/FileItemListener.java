/*
 * Callback pair that reports a TorrentFile to implementers when it is selected and when it is
 * deselected.
 */
package com.torlatra.torrent.filelist.adapter.content;

import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem.TorrentFile;

import org.jetbrains.annotations.NotNull;

public interface FileItemListener {

    void onFileSelected(@NotNull
    TorrentFile file);

    void onFileDeselected(@NotNull
    TorrentFile file);

}
