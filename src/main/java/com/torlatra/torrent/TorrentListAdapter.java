/*
 * Shows the downloads in a RecyclerView after one header row, so adapter position p holds list
 * index p - 1 and the item count is one more than the list size. setDownloads replaces the list,
 * carries each download's selected flag over by torrent id, and moves selectedPosition to wherever
 * the same torrent now sits. showTorrent sets that position and redraws the header. Binding draws
 * the header from selectedPosition, and each row's icon from selectionMode, then the paused state,
 * then the complete state.
 */
package com.torlatra.torrent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlatra.bitTorrent.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * MainView's list of downloads under a header. The header counts the downloads and switches
 * selection mode (TorrentListAdapter$TorrentListHeaderViewHolder$1), and names the download last
 * opened, which it opens again (TorrentListAdapter$1). A row opens its download's tabs
 * (TorrentListAdapter$TorrentListItemViewHolder$1); its icon pauses and resumes it, or selects it
 * in selection mode (TorrentListAdapter$2).
 */
class TorrentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
	private final TorrentListAdapter$2 iconListener = new TorrentListAdapter$2(this);
	/**
	 * Adapter position, counted with the header, of the download last opened. The value -1, or any
	 * value that getItemAt rejects, means none, and then the header hides its label.
	 */
	int selectedPosition = -1;
	boolean selectionMode;

	void setDownloads(List<DownloadInfo> list) {
		// Read before the list is replaced, because the position points into the old list.
		DownloadInfo selected = getItemAt(selectedPosition);
		// Copies each old download's selected flag onto the fresh download with the same torrent
		// id. A download that was not shown before keeps its own flag.
		for (DownloadInfo fresh : list) {
			for (DownloadInfo shown : downloads) {
				if (shown.getTorrentId() == fresh.getTorrentId()) {
					fresh.setSelected(shown.isSelected());
				}
			}
		}
		downloads.clear();
		downloads.addAll(list);
		// Finds the last opened torrent again by id; if it is gone, the position stays -1.
		// Example: at old index 2 (position 3), now at index 0, it becomes position 1.
		selectedPosition = -1;
		for (int i = 0; selected != null && i < downloads.size(); i++) {
			if (downloads.get(i).getTorrentId() == selected.getTorrentId()) {
				selectedPosition = i + 1;
			}
		}
		notifyDataSetChanged();
	}

	List<DownloadInfo> getDownloads() {
		return downloads;
	}

	/**
	 * The download of an adapter position (the header is position 0), or null.
	 */
	DownloadInfo getItemAt(int position) {
		// With 3 downloads, positions 1 to 3 map to indexes 0 to 2; positions 0, -1 and 4 give
		// null.
		return position > 0 && position <= downloads.size() ? downloads.get(position - 1) : null;
	}

	DownloadInfo getDownloadAt(int position) {
		return getItemAt(position);
	}

	void showTorrent(int position) {
		DownloadInfo download = getItemAt(position);
		if (download != null) {
			selectedPosition = position;
			// Only the header needs redrawing, since it names the last opened download.
			notifyItemChanged(0);
			MainView.instance.showDetails(download, false);
		}
	}

	void setStatusIcon(ImageView view, int icon) {
		view.setImageResource(icon);
	}

	@Override
	public int getItemCount() {
		return downloads.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// View type 0 is the header and 1 is a row; onCreateViewHolder switches on these values.
		return position == 0 ? 0 : 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == 0) {
			TorrentListHeaderViewHolder holder = new TorrentListHeaderViewHolder(inflater.inflate(R.layout.torrent_list_header, parent, false));
			holder.lastOpened.setOnClickListener(new TorrentListAdapter$1(this));
			return holder;
		}
		return new TorrentListItemViewHolder(this, inflater.inflate(R.layout.torrent_list_row, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position == 0) {
			TorrentListHeaderViewHolder header = (TorrentListHeaderViewHolder) holder;
			header.count.setText(header.itemView.getContext().getString(R.string.downloads_count, downloads.size()));
			DownloadInfo selected = getItemAt(selectedPosition);
			header.lastOpened.setVisibility(selected != null ? View.VISIBLE : View.GONE);
			header.lastOpened.setText(selected != null ? selected.toString() : "");
			return;
		}
		TorrentListItemViewHolder item = (TorrentListItemViewHolder) holder;
		DownloadInfo download = getItemAt(position);
		item.name.setText(download.toString());
		item.progress.setProgress(download.getPercent());
		// Holders are reused, so the tag is reset on every bind; it lets the one shared icon
		// listener tell which position was tapped.
		item.status.setTag(position);
		item.status.setOnClickListener(iconListener);
		// Selection mode replaces the state icon with a check box, and a paused download shows
		// paused even when it is complete.
		if (selectionMode) {
			setStatusIcon(item.status, download.isSelected() ? R.drawable.ic_check_box_grey600_48dp : R.drawable.ic_check_box_outline_blank_grey600_48dp);
		} else if (download.getPaused()) {
			setStatusIcon(item.status, R.drawable.ic_status_paused_48dp);
		} else {
			setStatusIcon(item.status, download.isComplete() ? R.drawable.ic_status_complete_48dp : R.drawable.ic_status_downloading_48dp);
		}
	}
}
