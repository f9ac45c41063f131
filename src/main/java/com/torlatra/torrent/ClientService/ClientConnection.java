package com.torlatra.torrent.ClientService;

import android.content.Context;
import android.os.Bundle;

import com.torlatra.bitTorrent.MetaInfo.Tracker;
import com.torlatra.torrent.DownloadStateListener;
import com.torlatra.torrent.DetailsTabActivity;
import com.torlatra.torrent.TrackersListActivity;
import com.torlatra.torrent.add.TorrentManager;
import com.torlatra.torrent.clientservice.TorrentServiceClient;
import com.torlatra.torrent.download.model.DownloadInfo;
import com.torlatra.torrent.screen.main.MainActivity;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The oldest screens' connection to the downloads: the program's engine (TorrentManager), whose
 * downloads they name by an int id, the engine download's torrentHash. The watched list of
 * downloads, as the older download model in the engine's state, and a watched trackers list get
 * their values each time the engine reports its downloads.
 */
public class ClientConnection {
	private final TorrentManager engine = KoinJavaComponent.get(TorrentManager.class);
	private Disposable downloadsWatch;
	private Disposable trackersWatch;
	private int trackersDownloadId;
	private DetailsTabActivity detailsTab;
	private Disposable detailsWatch;
	private Context context;
	private boolean existingReported;

	public ClientConnection() {
	}

	/**
	 * The add screen's connection: starts the engine's service and, once the engine holds the
	 * callback's download, reports it as existing, then its progress to a DownloadStateListener.
	 */
	public ClientConnection(Context context, ClientCallback callback) {
		this.context = context;
		engine.start();
		downloadsWatch = engine.observeTorrents().observeOn(AndroidSchedulers.mainThread()).subscribe(downloads -> {
			DownloadInfo download = find(downloads, callback.getDownloadId());
			if (download == null) {
				return;
			}
			com.torlatra.bitTorrent.DownloadInfo info = TorrentServiceClient.toDownloadInfo(download);
			if (!existingReported) {
				existingReported = true;
				callback.onExistingDownloadReceived(info);
			} else if (callback instanceof DownloadStateListener) {
				((DownloadStateListener) callback).onProgressChanged(info.getPercent() / 100f, info.getTotalSize());
			}
		});
	}

	/**
	 * Adds the torrent that meta names ("torrent_file" to "destinationFolder") to the engine, with
	 * the files of files selected as they are there.
	 */
	public void startDownload(Bundle meta, com.torlatra.bitTorrent.DownloadInfo.FileInfoStack files) {
		new TorrentServiceClient(context, (MainActivity) null).addDownload(meta, files, false, false, false);
		disconnect();
	}

	/**
	 * The add screen is left without adding: nothing more is reported to it.
	 */
	public void cancelDownload() {
		disconnect();
	}

	public void watchDownloads(Consumer<List<com.torlatra.bitTorrent.DownloadInfo>> list) {
		stop(downloadsWatch);
		downloadsWatch = engine.observeTorrents().map(downloads -> {
			List<com.torlatra.bitTorrent.DownloadInfo> infos = new ArrayList<com.torlatra.bitTorrent.DownloadInfo>();
			for (DownloadInfo download : downloads) {
				com.torlatra.bitTorrent.DownloadInfo info = TorrentServiceClient.toDownloadInfo(download);
				// The older states are numbered in the order of the engine's statuses.
				info.updateState(download.getStatus().ordinal());
				infos.add(info);
			}
			return infos;
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(list);
	}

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
	 * The details tab that watchDownload feeds; null stops the watch.
	 */
	public void setDetailsTab(DetailsTabActivity tab) {
		detailsTab = tab;
		if (tab == null) {
			stop(detailsWatch);
			detailsWatch = null;
		}
	}

	/**
	 * Feeds the download's progress, peers (those found over DHT apart), health and speeds to the
	 * details tab each time the engine reports, in place of the download watched before.
	 */
	public void watchDownload(int downloadId) {
		stop(detailsWatch);
		detailsWatch = engine.observeTorrents().observeOn(AndroidSchedulers.mainThread()).subscribe(downloads -> {
			DownloadInfo download = find(downloads, downloadId);
			DetailsTabActivity tab = detailsTab;
			if (download == null || tab == null) {
				return;
			}
			int dht = 0;
			for (com.torlatra.torrent.download.model.Peer peer : download.getPeers()) {
				// libtorrent's peer source flag for a peer found over DHT
				if ((peer.getSource() & 2) != 0) {
					dht++;
				}
			}
			com.torlatra.bitTorrent.DownloadInfo info = TorrentServiceClient.toDownloadInfo(download);
			tab.updateDetails(info);
			tab.setPeerCounts(download.getSeederCount(), download.getPeers().size() - download.getSeederCount(), dht);
			tab.setHealth(info.getHealth());
			tab.setSpeeds(download.getDownloadSpeed(), download.getUploadSpeed());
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

	/**
	 * Selects the download's file at index for download or not.
	 */
	public void setFileSelected(int downloadId, int index, boolean selected) {
		DownloadInfo download = find(engine.observeTorrents().getValue(), downloadId);
		if (download != null) {
			engine.setFilesSelected(download.getTorrentHash(), Collections.singletonList(index), selected);
		}
	}

	public void disconnect() {
		stop(downloadsWatch);
		downloadsWatch = null;
		stop(trackersWatch);
		trackersWatch = null;
		setDetailsTab(null);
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
