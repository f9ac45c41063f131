package com.torlatra.torrent.ClientService;

import com.torlatra.bitTorrent.MetaInfo.Tracker;
import com.torlatra.torrent.TrackersListActivity;
import com.torlatra.torrent.add.TorrentManager;
import com.torlatra.torrent.download.model.DownloadInfo;

import org.koin.java.KoinJavaComponent;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The oldest screens' connection to the downloads: the program's engine (TorrentManager), whose
 * downloads they name by an int id, the engine download's torrentHash. A watched trackers list
 * gets the download's trackers each time the engine reports its downloads.
 */
public class ClientConnection {
	private final TorrentManager engine = KoinJavaComponent.get(TorrentManager.class);
	private Disposable trackersWatch;
	private int trackersDownloadId;

	/**
	 * Feeds the download's trackers to the list, in place of the list watched before; a null list
	 * stops the watch.
	 */
	public void watchTrackers(TrackersListActivity list, int downloadId) {
		stop(trackersWatch);
		trackersWatch = null;
		trackersDownloadId = downloadId;
		if (list == null) {
			return;
		}
		trackersWatch = engine.observeTorrents().observeOn(AndroidSchedulers.mainThread()).subscribe(downloads -> {
			DownloadInfo download = find(downloads, downloadId);
			if (download != null) {
				for (String url : download.getTrackersUri()) {
					list.onTrackerUpdate(new Tracker(url, null));
				}
			}
		});
	}

	/**
	 * Hands the tracker to the watched download again, so that the engine announces to it.
	 */
	public void forceUpdate(String trackerUrl) {
		DownloadInfo download = find(engine.observeTorrents().getValue(), trackersDownloadId);
		if (download != null) {
			engine.addTracker(download.getTorrentHash(), trackerUrl);
		}
	}

	public void disconnect() {
		stop(trackersWatch);
		trackersWatch = null;
	}

	private static DownloadInfo find(List<DownloadInfo> downloads, int id) {
		if (downloads != null) {
			for (DownloadInfo download : downloads) {
				if ((int) download.getTorrentHash() == id) {
					return download;
				}
			}
		}
		return null;
	}

	private static void stop(Disposable watch) {
		if (watch != null) {
			watch.dispose();
		}
	}
}
