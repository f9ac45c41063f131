package com.torlatra.torrent;

import android.view.View;
import android.widget.AdapterView;

import com.torlatra.bitTorrent.DownloadInfo;

/**
 * A click on a row of the oldest download lists opens that download's tabs on the main screen.
 */
class DownloadClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadInfo info = (DownloadInfo) parent.getItemAtPosition(position);
		if (info != null && MainView.instance != null) {
			MainView.instance.showDetails(info, true);
		}
	}
}
