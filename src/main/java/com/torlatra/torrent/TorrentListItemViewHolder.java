/*
 * Finds the views of one download row once, when the row is inflated, and fills nothing itself.
 * TorrentListAdapter.onBindViewHolder fills them for whatever position the holder is reused at.
 */
package com.torlatra.torrent;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One download's row: its name, progress and state icon.
 */
class TorrentListItemViewHolder extends RecyclerView.ViewHolder {
	final TorrentListAdapter adapter;
	final TextView name;
	final ProgressBar progress;
	final ImageView status;

	TorrentListItemViewHolder(TorrentListAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		name = (TextView) view.findViewById(R.id.downloadName);
		progress = (ProgressBar) view.findViewById(R.id.downloadProgress);
		status = (ImageView) view.findViewById(R.id.torrent_state_image);
		// Set once per inflated row, not per bind, because the same holder is rebound as rows
		// scroll.
		view.setOnClickListener(new TorrentListAdapter$TorrentListItemViewHolder$1(this));
	}
}
