package com.torlatra.atorrent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torlatra.core.common.util.StorageStats;
import com.torlatra.torrent.App;
import com.torlatra.torrent.prefs.SettingsKtKt;

import java.io.File;
import java.net.URI;

/**
 * File and link helpers of the older screens, over the program's download folder and storage
 * figures.
 */
public class FileUtils {

	public static class VersionInfo {
		public final String versionName;
		public final int versionCode;

		VersionInfo(String versionName, int versionCode) {
			this.versionName = versionName;
			this.versionCode = versionCode;
		}
	}

	/**
	 * The download folder of the settings.
	 */
	public static File getDefaultDirectory() {
		return new File(SettingsKtKt.getDownloadDirectory());
	}

	public static long getFreeSpace(String path) {
		return StorageStats.Companion.getStats().freeSpace(path);
	}

	/**
	 * Where .torrent files fetched from links are kept: the app's external files folder.
	 */
	public static File getTorrentsDir() {
		File dir = new File(App.Companion.getAppContext().getExternalFilesDir(null), "torrents");
		dir.mkdirs();
		return dir;
	}

	@SuppressWarnings("deprecation")
	public static VersionInfo getVersionInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new VersionInfo(info.versionName, info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return new VersionInfo("", 0);
		}
	}

	/**
	 * An http, https or udp link with a host, as trackers and web seeds are written.
	 */
	public static boolean isValidUrl(String url) {
		try {
			URI uri = new URI(url.trim());
			String scheme = uri.getScheme();
			return uri.getHost() != null && scheme != null
					&& (scheme.equals("http") || scheme.equals("https") || scheme.equals("udp"));
		} catch (Exception e) {
			return false;
		}
	}
}
