package com.torlatra.torrent.clientservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.MetaInfo.MetaFileEntry;
import com.torlatra.bitTorrent.MetaInfo.MetaFileList;
import com.torlatra.bitTorrent.MetaInfo.TorrentMeta;
import com.torlatra.bitTorrent.MetaInfo.Tracker;
import com.torlatra.bitTorrent.Peer;
import com.torlatra.bitTorrent.TorrentSession;
import com.torlatra.torrent.add.TorrentManager;
import com.torlatra.torrent.c.f.state.PauseReason;
import com.torlatra.torrent.dialog.TorrentStatus;
import com.torlatra.torrent.download.model.DownloadFile;
import com.torlatra.torrent.screen.addtorrent.TorrentSelectionListener;
import com.torlatra.torrent.screen.main.MainActivity;
import com.torlatra.torrent.screen.main.TorrentListAdapter;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The older screens' link to the program's engine (TorrentManager). While bound for the main
 * screen it hands the engine's downloads to the main list as the older download model and keeps
 * the reasons the engine pauses for; for the add screen it adds the chosen torrent and, while a
 * magnet's file list is fetched (metadata mode), reports the engine's download and its arrival
 * (state 8). Commands: 4 pauses, 5 resumes the downloads named by id, 10 moves one to a folder;
 * message 20 adds a .torrent file.
 */
public class TorrentServiceClient {
	private final MainActivity main;
	private final TorrentSelectionListener listener;
	private final CompositeDisposable subscriptions = new CompositeDisposable();
	private final Set<PauseReason> pauseReasons = EnumSet.noneOf(PauseReason.class);
	private TorrentManager engine;
	private boolean metadataMode;
	private String metadataHash;

	public TorrentServiceClient(Context context, MainActivity main) {
		this.main = main;
		this.listener = null;
	}

	/**
	 * Marks the add screen's download as already added when the engine has its info hash.
	 */
	public TorrentServiceClient(Context context, TorrentSelectionListener listener) {
		this.main = null;
		this.listener = listener;
		DownloadInfo info = listener.getDownloadInfo();
		byte[] hash = info == null ? null : info.isMagnet() ? info.getMagnetLink().getInfoHash() : info.getHashBytes();
		List<com.torlatra.torrent.download.model.DownloadInfo> downloads =
				KoinJavaComponent.get(TorrentManager.class).observeTorrents().getValue();
		for (int i = 0; hash != null && downloads != null && i < downloads.size(); i++) {
			if (downloads.get(i).getTorrentHandle() != null
					&& downloads.get(i).getTorrentHandle().toHex().equalsIgnoreCase(InfoHashCodec.toHexString(hash)))
				info.setAlreadyAdded(true);
		}
	}

	public void bind() {
		engine = KoinJavaComponent.get(TorrentManager.class);
		if (main != null) {
			subscriptions.add(engine.observeTorrents()
					.map(TorrentServiceClient::toDownloadInfos)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(list -> MainActivity.getListAdapter().setDownloads(list)));
			subscriptions.add(engine.observeState()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(pauseReasons::add));
		} else {
			subscriptions.add(engine.observeTorrents()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::watchMetadata));
		}
	}

	public void unbind() {
		subscriptions.clear();
		engine = null;
	}

	public void sendCommand(int command, int[] ids) {
		if (engine == null)
			return;
		if (command == 4)
			engine.onTorrentPaused(toEngineIds(ids));
		else if (command == 5)
			engine.onTorrentResumed(toEngineIds(ids));
	}

	/**
	 * Command 10 saves the download id in folder from now on.
	 */
	public void sendCommand(int command, int id, String folder) {
		if (engine != null && command == 10)
			engine.setSavePath(id, folder);
	}

	/**
	 * Message 20 adds the .torrent file "torrent_file" to "destinationFolder".
	 */
	public void sendMessage(Message msg) {
		if (engine != null && msg.what == 20)
			add(msg.getData(), Collections.<DownloadFile>emptyList(), false, false);
	}

	/**
	 * Mode 1 deletes the files with the downloads.
	 */
	public void removeDownloads(int[] ids, int mode) {
		if (engine != null)
			engine.onTorrentDeleted(toEngineIds(ids), mode == 1);
	}

	/**
	 * Marks the download the user looks at in the main list.
	 */
	public void selectDownload(int id) {
		MainActivity.getListAdapter().setSelected(id);
	}

	/**
	 * Adds the torrent that torrentData names ("torrent_file" to "destinationFolder"), with the
	 * files of files selected as they are there.
	 */
	public void addDownload(Bundle torrentData, DownloadInfo.FileInfoStack files, boolean scanned, boolean sequential, boolean queued) {
		ArrayList<DownloadFile> selection = new ArrayList<DownloadFile>();
		for (int i = 0; files != null && i < files.getPackCount(); i++) {
			DownloadInfo.FileInfoPack pack = files.getPack(i);
			String path = pack.getPath();
			selection.add(new DownloadFile(path, path, path.substring(path.indexOf('/') + 1), 0, pack.getSize(),
					Collections.<Boolean>emptyList(), pack.getEnabled(), false, false));
		}
		add(torrentData, selection, sequential, queued);
	}

	private void add(Bundle data, List<DownloadFile> files, boolean sequential, boolean queued) {
		final TorrentManager engine = this.engine != null ? this.engine : KoinJavaComponent.get(TorrentManager.class);
		final String uri = data.getString("torrent_file");
		final String folder = data.getString("destinationFolder");
		new Thread(() -> engine.createTorrent(folder, uri, sequential, queued, files, false), "add-torrent").start();
	}

	/**
	 * Adding is left: nothing more is reported to the add screen.
	 */
	public void cancel() {
		metadataMode = false;
		unbind();
	}

	/**
	 * In metadata mode the engine's download of the magnet being added is reported to the add
	 * screen, and the arrival of its file list as state 8.
	 */
	public void setMetadataMode(boolean metadataMode) {
		this.metadataMode = metadataMode;
		if (metadataMode && listener != null) {
			DownloadInfo info = listener.getDownloadInfo();
			byte[] hash = info.isMagnet() ? info.getMagnetLink().getInfoHash() : info.getHashBytes();
			metadataHash = hash != null ? InfoHashCodec.toHexString(hash) : null;
		}
	}

	/**
	 * The fetched file list has been taken: the magnet is no longer watched.
	 */
	public void removeMetadata() {
		metadataMode = false;
		metadataHash = null;
	}

	private void watchMetadata(List<com.torlatra.torrent.download.model.DownloadInfo> downloads) {
		if (!metadataMode || metadataHash == null)
			return;
		for (com.torlatra.torrent.download.model.DownloadInfo download : downloads) {
			if (download.getTorrentHandle() != null && download.getTorrentHandle().toHex().equalsIgnoreCase(metadataHash)) {
				DownloadInfo info = toDownloadInfo(download);
				listener.setDownloadInfo(info);
				listener.onDownloadInfoUpdated(info);
				if (!download.getFiles().isEmpty()) {
					metadataMode = false;
					listener.onStateChanged(8);
				}
				return;
			}
		}
	}

	/**
	 * Refreshes the main list's rows when a download changed.
	 */
	public Callback getCallback() {
		return new Callback();
	}

	public Handler getHandler() {
		return new Handler();
	}

	public Status getStatus() {
		return new Status();
	}

	public class Callback {
		public void onDownloadUpdated(int id) {
			MainActivity.getListAdapter().notifyDataSetChanged();
		}
	}

	public class Handler {
		public TorrentListAdapter getAdapter() {
			return MainActivity.getListAdapter();
		}

		public void updateDownload(int id) {
			MainActivity.getListAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Why the engine has paused the downloads, as it has told while bound.
	 */
	public class Status {
		public Set<PauseReason> getPauseReasons() {
			return pauseReasons;
		}
	}

	private static ArrayList<Long> toEngineIds(int[] ids) {
		ArrayList<Long> engineIds = new ArrayList<Long>();
		for (int id : ids)
			engineIds.add((long) id);
		return engineIds;
	}

	private static ArrayList<DownloadInfo> toDownloadInfos(List<com.torlatra.torrent.download.model.DownloadInfo> list) {
		ArrayList<DownloadInfo> result = new ArrayList<DownloadInfo>();
		for (com.torlatra.torrent.download.model.DownloadInfo download : list)
			result.add(toDownloadInfo(download));
		return result;
	}

	/**
	 * The older model of one engine download; its id is the engine's id (the info hash's hash
	 * code).
	 */
	public static DownloadInfo toDownloadInfo(com.torlatra.torrent.download.model.DownloadInfo download) {
		List<DownloadFile> files = download.getFiles();
		MetaFileEntry[] entries = new MetaFileEntry[files.size()];
		for (int i = 0; i < entries.length; i++) {
			DownloadFile file = files.get(i);
			entries[i] = new MetaFileEntry(file.getPath(), file.getTotalBytes(), file.isSelected());
		}
		byte[] hash = download.getTorrentHandle() != null
				? InfoHashCodec.fromHexString(download.getTorrentHandle().toHex()) : new byte[0];
		TorrentMeta meta = new TorrentMeta(new MetaFileList(download.getName(), entries), null, download.getComment(), hash);
		TorrentSession session = new TorrentSession(meta, download.getCreatedTorrentUri(), (int) download.getTorrentHash(),
				download.getDestinationFolder(), download.getCreatedTorrentUri());
		session.setTransferred(download.getDownloadedBytes(), download.getUploadedBytes());
		DownloadInfo info = new DownloadInfo(session);
		info.setPaused(download.isPaused());
		info.updateProgress(download.getTotalBytes() > 0 ? download.getDownloadedBytes() / (float) download.getTotalBytes() : 0,
				download.getDownloadSpeed());
		info.setActive(download.isActive());
		info.setError(download.getStatus() == TorrentStatus.TORRENT_NOT_FOUND);
		Peer[] peers = new Peer[download.getPeers().size()];
		for (int i = 0; i < peers.length; i++) {
			com.torlatra.torrent.download.model.Peer peer = download.getPeers().get(i);
			peers[i] = new Peer(peer.getIp(), peer.getFlag(), peer.getFlag());
		}
		info.setPeers(peers);
		Tracker[] trackers = new Tracker[download.getTrackersUri().size()];
		for (int i = 0; i < trackers.length; i++)
			trackers[i] = new Tracker(download.getTrackersUri().get(i), null);
		info.setTrackers(trackers);
		info.setConnectedCounts(download.getSeederCount(), peers.length);
		info.setHealth(Math.max(0, Math.round(download.getDistributedCopies() * 100)));
		return info;
	}
}
