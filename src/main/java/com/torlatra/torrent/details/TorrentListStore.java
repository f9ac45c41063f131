package com.torlatra.torrent.details;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TorrentListStore {
	@NotNull
	g.b.r.a<List<DownloadInfo>> observeTorrentList();

	/**
	 * The same method both pauses and resumes, chosen by isPaused.
	 */
	void setTorrentPaused(long torrentId, boolean isPaused);
}
