/*
 * Read-only view of one torrent: its DownloadInfo and file list, either of which may be null.
 */
package com.torlatra.torrent.usecase.files;

import com.torlatra.torrent.download.model.DownloadFile;
import com.torlatra.torrent.download.model.DownloadInfo;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface TorrentFilesState {

	@Nullable
	DownloadInfo getTorrent();

	@Nullable
	List<DownloadFile> getFiles();

}
