package com.torlatra.torrent;

/**
 * Told of the progress of a download that the add screen shows as already added.
 */
public interface DownloadStateListener {
	void onProgressChanged(float state, long totalSize);

	void onRefresh();
}
