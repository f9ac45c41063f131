/*
 * Shows downloads in a RecyclerView from a private list that setDownloads rebuilds, onMoveItem
 * reorders and removeDownload shrinks, with a notify call after each change. Row ids are torrent
 * ids, with stable ids on. A held flag makes setDownloads park its list in pending. The scroll
 * listener or a drag start raises the flag, and scrolling going idle or the drag ending lowers it,
 * which replays only the latest parked list. Bound rows mark the selectedId row activated and send
 * clicks to MainActivity.instance.
 */
package com.torlatra.torrent.screen.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main list's downloads, in the order the user drags them into. A new list from the engine
 * keeps that order for the downloads already shown and appends the new ones; while the list
 * scrolls or a row is dragged, the new list waits and is shown once it stops.
 */
public class TorrentListAdapter extends RecyclerView.Adapter<TorrentListAdapter.ItemViewHolder>
		implements DraggableItemAdapter<TorrentListAdapter.ItemViewHolder> {

	private final ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
	/**
	 * Latest list received while held, or null; a newer one replaces it, so only the last one is
	 * ever applied.
	 */
	private List<DownloadInfo> pending;
	private boolean held;
	private int selectedId;

	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			// Dragging and settling both hold; only the idle state releases the hold and applies
			// any pending list.
			setHeld(newState != RecyclerView.SCROLL_STATE_IDLE);
		}
	};

	TorrentListAdapter() {
		setHasStableIds(true);
	}

	/**
	 * Holding during scrolls works only once the caller adds this listener to the RecyclerView.
	 */
	public RecyclerView.OnScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setDownloads(List<DownloadInfo> list) {
		if (held) {
			pending = list;
			return;
		}
		// Each shown download, in turn, takes the fresh entries with its torrent id, and ids
		// absent from list drop out. Example: shown [3, 1] with list [1, 2, 3] gives [3, 1] here,
		// then [3, 1, 2] below.
		ArrayList<DownloadInfo> ordered = new ArrayList<DownloadInfo>();
		for (DownloadInfo shown : downloads)
			for (DownloadInfo fresh : list)
				if (fresh.getTorrentId() == shown.getTorrentId())
					ordered.add(fresh);
		// Entries added above are the same objects, so contains finds them; the rest are appended
		// in list's order.
		for (DownloadInfo fresh : list)
			if (!ordered.contains(fresh))
				ordered.add(fresh);
		// downloads is final, so it is refilled in place.
		downloads.clear();
		downloads.addAll(ordered);
		notifyDataSetChanged();
	}

	/**
	 * The listed download with this id, or null.
	 */
	public DownloadInfo getDownload(int id) {
		for (DownloadInfo download : downloads)
			if (download.getTorrentId() == id)
				return download;
		return null;
	}

	/**
	 * The listed download added from this .torrent file or link, or null.
	 */
	public DownloadInfo getByUri(String uri) {
		for (DownloadInfo download : downloads)
			if (uri != null && uri.equals(download.getUri()))
				return download;
		return null;
	}

	/**
	 * Marks the row of the download the user looks at.
	 */
	public void setSelected(int id) {
		selectedId = id;
		notifyDataSetChanged();
	}

	public void removeDownload(int id) {
		DownloadInfo download = getDownload(id);
		if (download != null) {
			// Unknown ids are ignored; the index is taken before removal so notifyItemRemoved gets
			// the row's old position.
			int position = downloads.indexOf(download);
			downloads.remove(position);
			notifyItemRemoved(position);
		}
	}

	private void setHeld(boolean held) {
		this.held = held;
		if (!held && pending != null) {
			List<DownloadInfo> list = pending;
			pending = null;
			setDownloads(list);
		}
	}

	@Override
	public long getItemId(int position) {
		return downloads.get(position).getTorrentId();
	}

	@Override
	public int getItemCount() {
		return downloads.size();
	}

	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.torrent_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
		final DownloadInfo download = downloads.get(position);
		holder.itemView.setActivated(download.getTorrentId() == selectedId);
		holder.name.setText(download.toString());
		holder.progress.setProgress(download.getPercent());
		holder.size.setText(download.getSizeProgressText());
		holder.speed.setText(download.getPaused() ? "" : download.getDownloadSpeedText());
		// The icon shows the action a tap performs: play when paused, pause when running.
		holder.state.setImageResource(download.getPaused() ? R.drawable.ic_menu_single_play : R.drawable.ic_menu_single_pause);
		holder.itemView.setOnClickListener(v -> {
			if (MainActivity.instance != null)
				MainActivity.instance.openDownloadActivity(download);
		});
		holder.state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity main = MainActivity.instance;
				if (main != null && main.clientService != null) {
					boolean pause = !download.getPaused();
					// Sends command 4 when pausing and 5 when resuming, then flips the local flag
					// so the icon changes before the engine's next list arrives.
					main.clientService.sendCommand(pause ? 4 : 5, new int[] { download.getTorrentId() });
					download.setPaused(pause);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean onCheckCanStartDrag(@NonNull ItemViewHolder holder, int position, int x, int y) {
		// A drag starts only when the touch x lies between the name view's left and right edges.
		View handle = holder.name;
		return x >= handle.getLeft() && x <= handle.getRight();
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(@NonNull ItemViewHolder holder, int position) {
		return null;
	}

	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		// Example: [A, B, C] moving 0 to 2; remove gives [B, C], insert at 2 gives [B, C, A].
		downloads.add(toPosition, downloads.remove(fromPosition));
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
		return true;
	}

	@Override
	public void onItemDragStarted(int position) {
		setHeld(true);
	}

	@Override
	public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
		// Releasing applies any pending list on top of the dragged order, which setDownloads
		// keeps.
		setHeld(false);
	}

	static class ItemViewHolder extends AbstractDraggableItemViewHolder {
		final TextView name;
		final ProgressBar progress;
		final TextView size;
		final TextView speed;
		final ImageView state;

		ItemViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.downloadName);
			progress = (ProgressBar) view.findViewById(R.id.downloadProgress);
			size = (TextView) view.findViewById(R.id.download_size);
			speed = (TextView) view.findViewById(R.id.details_down_speed);
			state = (ImageView) view.findViewById(R.id.torrent_state_image);
		}
	}
}
