/*
 * Click handler on a torrent row that clears any multi-selection, refreshes the toolbar and opens
 * that torrent's details.
 */
package com.torlatra.torrent;

import android.view.View;

class TorrentListAdapter$TorrentListItemViewHolder$1 implements View.OnClickListener {
    final TorrentListItemViewHolder holder;

    TorrentListAdapter$TorrentListItemViewHolder$1(TorrentListItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = this.holder.getAdapterPosition();
        // getAdapterPosition returns -1 while the row has no adapter position, for example during
        // removal, so such clicks are dropped.
        if (position > -1) {
            MainView.instance.clearSelection();
            MainView.instance.updateToolbar();
            MainView.instance.showDetails(this.holder.adapter.getItemAt(position), true);
        }

    }
}
