/*
 * Click handler for the list header that passes the click to MainView.onHeaderClicked. The
 * constructor's context must be a MainView, or the cast throws ClassCastException.
 */
package com.torlatra.torrent;

import android.content.Context;
import android.view.View;

class TorrentListAdapter$TorrentListHeaderViewHolder$1 implements View.OnClickListener {
    final Context context;
    final TorrentListHeaderViewHolder holder;

    TorrentListAdapter$TorrentListHeaderViewHolder$1(TorrentListHeaderViewHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        ((MainView) this.context).onHeaderClicked();
    }
}
