/*
 * Per-torrent state keyed by long id: a subject replays the torrent list, and the methods refresh
 * a download or change file selection by indexes or URI.
 */
package com.torlatra.torrent.download.files;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.subjects.BehaviorSubject;

public interface PieceStore {

	@NotNull
	BehaviorSubject<List<DownloadInfo>> observeTorrents();

	void refreshDownload(long torrentId);

	void setFilesSelected(long torrentId, @NotNull List<Integer> fileIndexes, boolean isFileSelected);

	void toggleFile(long torrentId, @NotNull String fileUri);

}
