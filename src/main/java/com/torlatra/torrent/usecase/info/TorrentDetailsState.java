/*
 * Details state for one torrent: subjects replay progress and downloaded bytes, getters give
 * title, hash, status text, save path and size info, files may be null, and setters pause, change
 * save path or switch sequential download.
 */
package com.torlatra.torrent.usecase.info;

import com.torlatra.torrent.download.TorrentSizeInformation;
import com.torlatra.torrent.download.model.DownloadFile;

import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TorrentDetailsState {

	@NotNull
	BehaviorSubject<Integer> observeProgress();

	@NotNull
	BehaviorSubject<Long> observeDownloadedBytes();

	@Nullable
	List<DownloadFile> getFiles();

	@NotNull
	String getTitle();

	@NotNull
	String getHash();

	@NotNull
	String getStatusText();

	@NotNull
	String getSavePath();

	@NotNull
	TorrentSizeInformation getSizeInfo();

	void setPaused(boolean value);

	void setSavePath(@NotNull String value);

	void setSequentialDownload(boolean value);

}
