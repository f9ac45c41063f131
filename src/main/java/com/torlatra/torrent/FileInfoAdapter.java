package com.torlatra.torrent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlatra.bitTorrent.DownloadInfo.FileInfoPack;
import com.torlatra.bitTorrent.DownloadInfo.FileInfoStack;
import com.torlatra.torrent.format.ByteSize;
import com.torlatra.torrent.utils.FileInfoPackEx;

import java.io.File;
import java.util.ArrayList;

/**
 * The files of one download (FilesListActivity): each row shows a file's path and size, with a
 * box that selects it for download while selecting; while browsing, files not yet on disk under
 * the destination folder are shown disabled.
 */
class FileInfoAdapter extends ArrayAdapter<FileInfoPackEx> {
	private final int resource;
	private final boolean selecting;
	private final String destinationFolder;
	private final FileInfoCheckListener checkListener = new FileInfoCheckListener(this);

	FileInfoAdapter(Context context, int resource, ArrayList<FileInfoPackEx> items, boolean selecting, String destinationFolder) {
		super(context, resource, items);
		this.resource = resource;
		this.selecting = selecting;
		this.destinationFolder = destinationFolder;
	}

	void setFiles(FileInfoStack files) {
		clear();
		for (int i = 0; i < files.getPackCount(); i++) {
			FileInfoPack pack = files.getPack(i);
			// The stack holds no piece range: -1 marks it unknown.
			add(new FileInfoPackEx(pack, pack.getPath(), -1, -1));
		}
	}

	/**
	 * The files with the selection made here, in the adapter's order.
	 */
	FileInfoStack getFiles() {
		FileInfoStack files = new FileInfoStack(getCount());
		for (int i = 0; i < getCount(); i++) {
			files.setPack(i, new FileInfoPack(getItem(i)));
		}
		return files;
	}

	void setFileChecked(FileInfoPackEx file, boolean checked, boolean refresh) {
		file.setEnabled(checked);
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		FileInfoPackEx file = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.file_name);
		name.setText(file.getPath());
		name.setEnabled(selecting || destinationFolder == null || new File(destinationFolder + file.getPath()).exists());
		((TextView) view.findViewById(R.id.file_size)).setText(ByteSize.Factory.of(file.getSize(), 4).toString());
		CheckBox box = (CheckBox) view.findViewById(R.id.file_check);
		box.setVisibility(selecting ? View.VISIBLE : View.GONE);
		box.setChecked(file.getEnabled());
		box.setTag(file.getPath());
		box.setOnClickListener(checkListener);
		return view;
	}
}
