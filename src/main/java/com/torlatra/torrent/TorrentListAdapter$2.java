/*
 * Click handler on a torrent row's icon with two roles. In selection mode it toggles the torrent's
 * selected flag and checkbox image. Otherwise it pauses or resumes the torrent through MainView's
 * client. The view's Integer tag is the row position.
 */
package com.torlatra.torrent;

import android.view.View;
import android.widget.ImageView;

import com.torlatra.bitTorrent.DownloadInfo;

class TorrentListAdapter$2 implements View.OnClickListener {
    final TorrentListAdapter adapter;

    TorrentListAdapter$2(TorrentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Integer tag = (Integer) view.getTag();
        DownloadInfo info = this.adapter.getDownloadAt(tag.intValue());
        // A position with no download is ignored.
        if (info != null) {
            if (this.adapter.selectionMode) {
                if (info.isSelected()) {
                    info.setSelected(false);
                    ((ImageView) view).setImageResource(R.drawable.ic_check_box_outline_blank_grey600_48dp);
                } else {
                    info.setSelected(true);
                    ((ImageView) view).setImageResource(R.drawable.ic_check_box_grey600_48dp);
                }

                // The toolbar is refreshed after each toggle so that it matches the new selection.
                MainView.instance.updateToolbar();
            } else {
                int[] ids = new int[]{info.getTorrentId()};
                if (info.getPaused()) {
                    // Sends command 5 for the single-id array, marks the torrent unpaused locally,
                    // and picks the complete or downloading icon from isComplete.
                    MainView.instance.client.sendCommand(5, ids);
                    info.setPaused(false);
                    this.adapter.setStatusIcon((ImageView) view, info.isComplete() ? R.drawable.ic_status_complete_48dp : R.drawable.ic_status_downloading_48dp);
                } else {
                    int state = info.getState();
                    // Only states 3 and 2 send command 4 and switch to the paused icon. Any other
                    // state leaves the torrent and icon unchanged.
                    if (state == 3 || state == 2) {
                        MainView.instance.client.sendCommand(4, ids);
                        info.setPaused(true);
                        this.adapter.setStatusIcon((ImageView) view, R.drawable.ic_status_paused_48dp);
                    }
                }
            }

        }
    }
}
