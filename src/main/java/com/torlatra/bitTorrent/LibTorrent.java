package com.torlatra.bitTorrent;

import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.torrent.presentation.option.name.GeneralSettings;
import com.torlatra.torrent.presentation.option.name.NameEditListener;

import org.koin.java.KoinJavaComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * The session facade of the older screens, over the program's torrent library: what a .torrent
 * file holds, its magnet link, and whether a folder lies on a FAT volume (files of 4 GB and more
 * don't fit).
 */
public class LibTorrent {
	public static final LibTorrent instance = new LibTorrent();

	/**
	 * The peer id the settings show: the engine does not tell it, so this is what the program's
	 * own settings screen shows for it (GeneralSettings.getEmptyValue).
	 */
	public String GetPeerId() {
		return new GeneralSettings(KoinJavaComponent.get(NameEditListener.class)).getEmptyValue().blockingFirst();
	}

	/**
	 * What the .torrent file at torrentPath holds; null when the file can't be read or parsed.
	 */
	public TorrentInfo GetTorrentInfo(String torrentPath) {
		try {
			com.frostwire.jlibtorrent.TorrentInfo parsed = new com.frostwire.jlibtorrent.TorrentInfo(new File(torrentPath));
			TorrentInfo info = new TorrentInfo();
			info.b = parsed.name();
			info.c = parsed.creationDate();
			info.d = parsed.comment();
			info.e = parsed.totalSize();
			info.f = InfoHashCodec.fromHexString(parsed.infoHash().toHex());
			com.frostwire.jlibtorrent.FileStorage files = parsed.files();
			info.g = files.numFiles();
			info.h = new long[info.g];
			info.i = new String[info.g];
			for (int n = 0; n < info.g; n++) {
				info.h[n] = files.fileSize(n);
				info.i[n] = files.filePath(n);
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The magnet link of the .torrent file at torrentPath: its info hash and name; null when the
	 * file can't be read.
	 */
	public String GetTorrentMagnet(String torrentPath) {
		try {
			com.frostwire.jlibtorrent.TorrentInfo info = new com.frostwire.jlibtorrent.TorrentInfo(new File(torrentPath));
			return "magnet:?xt=urn:btih:" + info.infoHash().toHex() + "&dn=" + URLEncoder.encode(info.name(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when the volume that holds path is mounted as FAT (vfat or msdos), by the longest mount
	 * point of /proc/mounts that contains it.
	 */
	public boolean IsFAT(String path) {
		String target;
		try {
			target = new File(path).getCanonicalPath();
		} catch (IOException e) {
			target = new File(path).getAbsolutePath();
		}
		String bestMount = "";
		String bestType = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] fields = line.split(" ");
					if (fields.length < 3)
						continue;
					String mount = fields[1].replace("\\040", " ");
					boolean contains = target.equals(mount) || target.startsWith(mount.endsWith("/") ? mount : mount + "/");
					if (contains && mount.length() >= bestMount.length()) {
						bestMount = mount;
						bestType = fields[2];
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return false;
		}
		return bestType.equals("vfat") || bestType.equals("msdos");
	}
}
