package com.torlatra.bitTorrent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * The session facade of the older screens, over the program's torrent library: the magnet link
 * of a .torrent file, and whether a folder lies on a FAT volume (files of 4 GB and more don't fit).
 */
public class LibTorrent {
	public static final LibTorrent instance = new LibTorrent();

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
