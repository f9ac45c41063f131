package com.torlatra.torrent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's header: the count of downloads, and the download last opened.
 */
class TorrentListHeaderViewHolder extends RecyclerView.ViewHolder {
	final TextView count;
	final TextView lastOpened;

	TorrentListHeaderViewHolder(View view) {
		super(view);
		count = (TextView) view.findViewById(R.id.downloads_count);
		lastOpened = (TextView) view.findViewById(R.id.last_opened);
		count.setOnClickListener(new TorrentListAdapter$TorrentListHeaderViewHolder$1(this, view.getContext()));
	}
}

