package com.torlatra.torrent.ClientService;

import com.torlatra.bitTorrent.DownloadInfo;

/**
 * The add screen's side of its connection (ClientConnection): it names its download by id and
 * url, and is told of the metadata that arrives, of an error, or that the download is already
 * the engine's.
 */
public interface ClientCallback {
	void onMetaInfoReceived(DownloadInfo info);

	void onError(int error);

	void onExistingDownloadReceived(DownloadInfo info);

	int getDownloadId();

	String getDownloadUrl();
}
