package com.torlatra.torrent.download.detail;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface FilePriorityStore {
	void setFilePriority(long fileInfoId, boolean isFilePriority);

	@NotNull
	g.b.r.a<List<DownloadInfo>> observeFiles();

	/**
	 * Takes a non-null name; the ids here are all longs.
	 */
	void renameFile(long fileId, @NotNull String name);

	void setFileSelected(long torrentId, boolean isFileSelected);
}
