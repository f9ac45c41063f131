/*
 * Builds its rows from the given DownloadInfo right away, and refills them from each newer one
 * through updateInfo.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.Peer;

import java.util.Arrays;
import java.util.List;

/**
 * The peers of one download, each row showing its address.
 */
public class PeerListAdapter extends ArrayAdapter<Peer> {

    public PeerListAdapter(Context context, int resource, int textViewResourceId, List<Peer> peers, DownloadInfo info) {
        super(context, resource, textViewResourceId, peers);
        updateInfo(info);
    }

    public void updateInfo(DownloadInfo info) {
        // Notifying is paused so clear and addAll cause one refresh; null peers leave the list
        // empty.
        setNotifyOnChange(false);
        clear();
        if (info.getPeers() != null)
            addAll(Arrays.asList(info.getPeers()));
        notifyDataSetChanged();
    }
}
