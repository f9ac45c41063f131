package com.torlatra.torrent.download.detail;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.subjects.BehaviorSubject;

public interface FilePriorityStore {
	void setQueueDownload(long torrentId, boolean isQueueDownload);

	@NotNull
	BehaviorSubject<List<DownloadInfo>> observeTorrents();

	/**
	 * Takes a non-null tracker address; the ids here are all longs.
	 */
	void addTracker(long torrentId, @NotNull String trackerUri);

	void setSequentialDownload(long torrentId, boolean isSequential);
}
