/*
 * Fills its rows from a DownloadInfo at construction and again on each updateInfo, with one
 * refresh per fill.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.MetaInfo.Tracker;

import java.util.Arrays;
import java.util.List;

/**
 * The trackers of one download, each row showing its address.
 */
public class TrackerListAdapter extends ArrayAdapter<Tracker> {
    /**
     * Id of the TextView inside each row that receives the URL.
     */
    private final int textViewResourceId;

    public TrackerListAdapter(Context context, int resource, int textViewResourceId, List<Tracker> trackers, DownloadInfo info) {
        super(context, resource, textViewResourceId, trackers);
        this.textViewResourceId = textViewResourceId;
        updateInfo(info);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row and fills the text view with its default text,
        // which the next line replaces with the URL.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(textViewResourceId)).setText(getItem(position).getUrl());
        return row;
    }

    public void updateInfo(DownloadInfo info) {
        setNotifyOnChange(false);
        clear();
        // Null trackers leave the list empty.
        if (info.getTrackers() != null)
            addAll(Arrays.asList(info.getTrackers()));
        notifyDataSetChanged();
    }
}
