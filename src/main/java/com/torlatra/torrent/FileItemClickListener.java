package com.torlatra.torrent;

import android.view.View;
import android.widget.AdapterView;

import com.torlatra.bitTorrent.DownloadInfo.FileInfoPack;

/**
 * A click on a file of the browsed list opens it.
 */
class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FilesListActivity activity;

	FileItemClickListener(FilesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.openFileInfo((FileInfoPack) parent.getItemAtPosition(position));
	}
}
