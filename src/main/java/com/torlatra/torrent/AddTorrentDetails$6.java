/*
 * Click handler that calls cancel on the AddTorrentDetails instance passed to its constructor.
 */
package com.torlatra.torrent;

import android.view.View;

class AddTorrentDetails$6 implements View.OnClickListener {
    final AddTorrentDetails details;

    AddTorrentDetails$6(AddTorrentDetails details) {
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        this.details.cancel();
    }
}
