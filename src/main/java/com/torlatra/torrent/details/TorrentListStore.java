package com.torlatra.torrent.details;

import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.subjects.BehaviorSubject;

public interface TorrentListStore {
	@NotNull
	BehaviorSubject<List<DownloadInfo>> observeTorrents();

	/**
	 * The same method both selects and deselects every file of the torrent, chosen by isSelected.
	 */
	void setAllFilesSelected(long torrentId, boolean isSelected);
}
