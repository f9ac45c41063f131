package com.torlatra.torrent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.DownloadInfo.FileInfoStack;
import com.torlatra.torrent.format.ByteSize;
import com.torlatra.torrent.utils.FileInfoPackEx;

import java.io.File;

/**
 * The files tab of one download: a click on a file's name opens it (FilesTabAdapter$1), its box
 * selects it for download in the engine (FilesTabAdapter$4); the screen's buttons of actions on
 * the whole download, each tagged with its action, report to the listener (FilesTabAdapter$3).
 */
class FilesTabAdapter extends ArrayAdapter<FileInfoPackEx> {
	interface FileActionListener {
		void onFileAction(int downloadId, String path, String action);
	}

	final Context context;
	final DownloadInfo download;
	final FileActionListener listener;
	final View.OnClickListener actionListener = new FilesTabAdapter$3(this);
	private final View.OnClickListener openListener = new FilesTabAdapter$1(this);

	FilesTabAdapter(Context context, DownloadInfo download, FileActionListener listener) {
		super(context, R.layout.file_info_item);
		this.context = context;
		this.download = download;
		this.listener = listener;
		FileInfoStack files = download.getFileStack();
		for (int i = 0; files != null && i < files.getPackCount(); i++) {
			add(new FileInfoPackEx(files.getPack(i), files.getPack(i).getPath(), -1, -1));
		}
	}

	/**
	 * The path on disk of a path inside the download.
	 */
	String resolvePath(String path) {
		return download.getFullPath() + path;
	}

	/**
	 * Only a file that is on disk opens.
	 */
	boolean canOpen(String path) {
		return new File(resolvePath(path)).isFile();
	}

	/**
	 * Selects the file for download or not; quiet keeps the engine out of it.
	 */
	void setFileChecked(FileInfoPackEx file, boolean checked, boolean refresh, boolean quiet) {
		file.setEnabled(checked);
		if (!quiet) {
			MainView.instance.clientService.setFileSelected(download.getTorrentId(), getPosition(file), checked);
		}
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.file_info_item, parent, false);
		FileInfoPackEx file = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.file_name);
		name.setText(file.getPath());
		name.setTag(position);
		name.setOnClickListener(openListener);
		((TextView) view.findViewById(R.id.file_size)).setText(ByteSize.Factory.of(file.getSize(), 4).toString());
		CheckBox box = (CheckBox) view.findViewById(R.id.file_check);
		box.setChecked(file.getEnabled());
		box.setOnClickListener(new FilesTabAdapter$4(this, file));
		return view;
	}
}
