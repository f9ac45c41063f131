/*
 * Shows a list of FileInfoPackEx in a RecyclerView. Each row shows a file's path, its size
 * formatted by ByteSize and a check box that mirrors the file's enabled flag. One click listener
 * is shared by all boxes, and each box carries its file's path as its tag. setFileChecked updates
 * a file and, when asked, redraws its row.
 */
package com.torlatra.torrent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlatra.torrent.format.ByteSize;
import com.torlatra.torrent.utils.FileInfoPackEx;

import java.util.List;

/**
 * The files of a torrent being added, each with its size and a box that selects it for download
 * (AddTorrentFilesAdapter$2).
 */
class AddTorrentFilesAdapter extends RecyclerView.Adapter<AddTorrentFilesAdapter.FileHolder> {
	static class FileHolder extends RecyclerView.ViewHolder {
		FileHolder(View view) {
			super(view);
		}
	}

	/**
	 * Stored as the caller's list, not a copy, so changes to its files show on the next bind.
	 */
	final List<FileInfoPackEx> items;
	private final AddTorrentFilesAdapter$2 checkListener = new AddTorrentFilesAdapter$2(this);

	AddTorrentFilesAdapter(List<FileInfoPackEx> items) {
		this.items = items;
	}

	void setFileChecked(FileInfoPackEx file, boolean checked, boolean refresh) {
		file.setEnabled(checked);
		if (refresh) {
			// indexOf finds the row by equals; a file missing from the list gives -1.
			notifyItemChanged(items.indexOf(file));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_info_item, parent, false));
	}

	@Override
	public void onBindViewHolder(FileHolder holder, int position) {
		FileInfoPackEx file = items.get(position);
		((TextView) holder.itemView.findViewById(R.id.file_name)).setText(file.getPath());
		((TextView) holder.itemView.findViewById(R.id.file_size)).setText(ByteSize.Factory.of(file.getSize(), 4).toString());
		CheckBox box = (CheckBox) holder.itemView.findViewById(R.id.file_check);
		// Rows are recycled, so the box's checked state, tag and listener are set again on every
		// bind.
		box.setChecked(file.getEnabled());
		box.setTag(file.getPath());
		box.setOnClickListener(checkListener);
	}
}
