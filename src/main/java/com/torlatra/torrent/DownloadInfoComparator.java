package com.torlatra.torrent;

import com.torlatra.bitTorrent.DownloadInfo;

import java.util.Comparator;

/**
 * Orders a download list by queue position; downloads out of the queue (-1) come last, and equal
 * positions keep the order the adapter shows them in.
 */
class DownloadInfoComparator implements Comparator<Object> {
	private final DownloadInfoAdapter adapter;

	DownloadInfoComparator(DownloadInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int compare(Object first, Object second) {
		long a = ((DownloadInfo) first).getQueuePosition();
		long b = ((DownloadInfo) second).getQueuePosition();
		if (a != b) {
			return a == -1 ? 1 : b == -1 ? -1 : Long.compare(a, b);
		}
		return adapter.getPosition(first) - adapter.getPosition(second);
	}
}
