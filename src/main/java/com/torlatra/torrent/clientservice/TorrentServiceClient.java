package com.torlatra.torrent.clientservice;

import android.content.Context;

import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.MetaInfo.MetaFileEntry;
import com.torlatra.bitTorrent.MetaInfo.MetaFileList;
import com.torlatra.bitTorrent.MetaInfo.TorrentMeta;
import com.torlatra.bitTorrent.TorrentSession;
import com.torlatra.torrent.add.TorrentManager;
import com.torlatra.torrent.download.model.DownloadFile;
import com.torlatra.torrent.screen.main.MainActivity;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The main screen's link to the program's engine (TorrentManager): while bound it hands the
 * engine's downloads to the screen's list as the older download model, and passes the screen's
 * commands on (4 pauses, 5 resumes the downloads named by their ids).
 */
public class TorrentServiceClient {
	private final MainActivity activity;
	private TorrentManager engine;
	private Disposable downloads;

	public TorrentServiceClient(Context context, MainActivity activity) {
		this.activity = activity;
	}

	public void bind() {
		engine = KoinJavaComponent.get(TorrentManager.class);
		downloads = engine.observeTorrents()
				.map(TorrentServiceClient::toDownloadInfos)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(list -> MainActivity.getListAdapter().setDownloads(list));
	}

	public void unbind() {
		if (downloads != null)
			downloads.dispose();
		downloads = null;
		engine = null;
	}

	public void sendCommand(int command, int[] ids) {
		if (engine == null)
			return;
		ArrayList<Long> engineIds = new ArrayList<Long>();
		for (int id : ids)
			engineIds.add((long) id);
		if (command == 4)
			engine.onTorrentPaused(engineIds);
		else if (command == 5)
			engine.onTorrentResumed(engineIds);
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
		return info;
	}
}
