package com.torlatra.torrent;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

import com.torlatra.torrent.presentation.ui.screen.opensinglefile.OpenSingleFileActivity;

/**
 * Scans a file into the media store, then opens it with the program's file opener. A file that
 * was not selected for download has no content to open, so it gets the not-found notice.
 */
class MediaScanOpener implements MediaScannerConnection.MediaScannerConnectionClient {
	MediaScannerConnection scanner;
	private final Uri uri;
	private final boolean selected;
	private final Activity activity;
	private final Handler handler;

	MediaScanOpener(Uri uri, boolean selected, Activity activity, Handler handler) {
		this.uri = uri;
		this.selected = selected;
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onMediaScannerConnected() {
		scanner.scanFile(uri.getPath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri contentUri) {
		scanner.disconnect();
		if (selected) {
			activity.startActivity(OpenSingleFileActivity.Companion.createIntent(activity, uri.getPath()));
		} else {
			handler.post(new FileNotFoundNotifier(activity));
		}
	}
}
