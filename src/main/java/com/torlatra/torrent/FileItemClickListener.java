package com.torlatra.torrent;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.torlatra.bitTorrent.DownloadInfo.FileInfoPack;
import com.torlatra.torrent.screen.addtorrent.AddTorrent;
import com.torlatra.torrent.screen.createtorrent.CreateTorrentActivity;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;

/**
 * A click on a file of the browsed list opens it. In the older picker (FileDialog) a click on ".."
 * or a folder lists that folder; on a file it counts the file's check in add-torrent mode, opens
 * the add screen for it in file-select mode and returns it in create-torrent mode.
 */
class FileItemClickListener implements AdapterView.OnItemClickListener {
	FilesListActivity activity;
	FileDialog picker;

	FileItemClickListener(FilesListActivity activity) {
		this.activity = activity;
	}

	FileItemClickListener(FileDialog picker) {
		this.picker = picker;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (picker == null) {
			activity.openFileInfo((FileInfoPack) parent.getItemAtPosition(position));
			return;
		}
		File file = (File) parent.getItemAtPosition(position);
		if (file.getName().equals(FileDialog.PARENT_DIR_NAME)) {
			file = new File(picker.currentPath).getParentFile();
		}
		if (file.isDirectory()) {
			picker.listDirectory(file.getPath());
			picker.listView.clearChoices();
			if (picker.addTorrentMode) {
				picker.onCheckedChange(-1, false);
			}
			return;
		}
		if (picker.addTorrentMode) {
			picker.onCheckedChange(position, picker.listView.isItemChecked(position));
		}
		if (picker.fileSelectMode) {
			picker.selectedFiles = file;
			picker.startActivityForResult(new Intent(picker, AddTorrent.class).setData(Uri.parse(file.getPath())),
					MainActivity.addTorrentRequestCode);
		} else if (picker.createTorrentMode) {
			picker.setResult(CreateTorrentActivity.pathResultCode, new Intent().putExtra("path", file.getPath()));
			picker.finish();
		}
	}
}
