/*
 * Streams lists of DownloadInfo as a plain Observable, and the type promises no replay of the
 * latest value.
 */
package com.torlatra.torrent.files.tree;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public interface TorrentListSource {
    @NotNull
    Observable<List<DownloadInfo>> observeTorrents();
}
