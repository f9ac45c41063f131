package com.torlatra.torrent;

import android.view.View;

/**
 * A screen that shows a DownloadInfoAdapter's rows: finds the row that carries a tag (the
 * adapter tags each row with its download's hash).
 */
interface ViewTagFinder {
	View findDownloadView(Object tag);
}
