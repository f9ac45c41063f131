package com.torlatra.torrent.download.files;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PieceStore {

	@NotNull
	g.b.r.a<List<DownloadInfo>> observePieceTorrents();

	void removeTorrent(long torrentId);

	/**
	 * Applies one isFileSelected flag to every index in the non-null list.
	 */
	void setFilesSelected(long torrentId, @NotNull List<Integer> fileIndexes, boolean isFileSelected);

	void renameTorrent(long torrentId, @NotNull String tag);

}
