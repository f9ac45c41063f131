/*
 * Click handler that shows the torrent at the adapter's selectedPosition, read when the click
 * happens, not when the handler is made.
 */
package com.torlatra.torrent;

import android.view.View;

class TorrentListAdapter$1 implements View.OnClickListener {
    final TorrentListAdapter adapter;

    TorrentListAdapter$1(TorrentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        this.adapter.showTorrent(this.adapter.selectedPosition);
    }
}
