package com.torlatra.torrent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlatra.bitTorrent.MetaInfo.Tracker;

import java.util.List;

/**
 * The trackers of one download: each row shows a tracker's address and its peers and next
 * announce, with a button that asks for an update at once (ForceUpdateClickListener).
 */
class TrackerInfoAdapter extends ArrayAdapter<Tracker> {
	final TrackersListActivity activity;
	private final int resource;

	TrackerInfoAdapter(TrackersListActivity activity, int resource, List<Tracker> trackers) {
		super(activity, resource, trackers);
		this.activity = activity;
		this.resource = resource;
	}

	/**
	 * Replaces the row of the tracker with the same address, or adds one.
	 */
	void update(Tracker tracker) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getUrl().equals(tracker.getUrl())) {
				getItem(i).copyFrom(tracker);
				notifyDataSetChanged();
				return;
			}
		}
		add(tracker);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(resource, parent, false);
		Tracker tracker = getItem(position);
		((TextView) view.findViewById(R.id.tracker_url)).setText(tracker.getUrl());
		TextView status = (TextView) view.findViewById(R.id.tracker_status);
		status.setText(tracker.getWarningMessage() != null ? tracker.getWarningMessage()
				: tracker.getPeerSummary() + " " + tracker.getNextAnnounceText(activity));
		view.findViewById(R.id.tracker_update).setOnClickListener(
				new ForceUpdateClickListener(this, tracker.getWarningMessage(), tracker.getUrl(), status));
		return view;
	}
}
