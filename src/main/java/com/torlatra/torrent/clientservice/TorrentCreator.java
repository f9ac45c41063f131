package com.torlatra.torrent.clientservice;

import android.app.Activity;
import android.util.Log;

import com.frostwire.jlibtorrent.TorrentBuilder;
import com.torlatra.torrent.add.TorrentManager;
import com.torlatra.torrent.download.model.DownloadFile;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Creates a .torrent for the create-torrent screen on a background thread, writes it as
 * "name.torrent" in the destination folder and hands it to the program's engine, which seeds the
 * source from where it lies.
 */
public class TorrentCreator {
	private TorrentManager engine;

	public TorrentCreator(Activity activity) {
	}

	public void connect() {
		engine = KoinJavaComponent.get(TorrentManager.class);
	}

	public void disconnect() {
		engine = null;
	}

	public void createTorrent(final String sourcePath, final String destinationFolder, final String name,
			final String[] trackers, final String[] httpSeeds, final String comment, final int pieceSize) {
		final TorrentManager engine = this.engine;
		if (engine == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File source = new File(sourcePath);
					TorrentBuilder builder = new TorrentBuilder().path(source).pieceSize(pieceSize).comment(comment);
					for (String tracker : trackers)
						builder.addTracker(tracker);
					for (String seed : httpSeeds)
						builder.addHttpSeed(seed);
					byte[] data = builder.generate().entry().bencode();
					File torrentFile = new File(destinationFolder, (name.isEmpty() ? source.getName() : name) + ".torrent");
					FileOutputStream out = new FileOutputStream(torrentFile);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					// No file list: every file of the new torrent is selected.
					engine.createTorrent(source.getParent(), torrentFile.getPath(), false, false,
							Collections.<DownloadFile>emptyList(), false);
				} catch (Exception e) {
					Log.e("TorrentCreator", "torrent not created", e);
				}
			}
		}, "create-torrent").start();
	}
}
