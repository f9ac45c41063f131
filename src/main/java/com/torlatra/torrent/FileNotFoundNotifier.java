package com.torlatra.torrent;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user that the file to open is not on disk.
 */
class FileNotFoundNotifier implements Runnable {
	private final Activity activity;

	FileNotFoundNotifier(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_SHORT).show();
	}
}
