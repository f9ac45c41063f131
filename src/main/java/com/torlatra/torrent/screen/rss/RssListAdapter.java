/*
 * Fills one row per feed Bundle. The title is rss_name, or rss_url when rss_name is absent or
 * null. The summary is the rss_error text when rss_is_error is true, otherwise rss_size formatted
 * through the rss_items_count string.
 */
package com.torlatra.torrent.screen.rss;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlatra.torrent.R;

import java.util.ArrayList;

/**
 * Rows of the feed list: the feed's name, and its item count or its error.
 */
public class RssListAdapter extends ArrayAdapter<Bundle>
{
	private final int layout;

	public RssListAdapter(Context context, int layout, ArrayList<Bundle> feeds)
	{
		super(context, layout, feeds);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		// Missing keys read as false and 0, so a bundle without rss_is_error shows the count, and
		// that count is 0 if rss_size is absent.
		Bundle feed = getItem(position);
		((TextView)row.findViewById(R.id.rss_title)).setText(feed.getString("rss_name", feed.getString("rss_url")));
		((TextView)row.findViewById(R.id.rss_summary)).setText(feed.getBoolean("rss_is_error")
				? feed.getString("rss_error")
				: getContext().getString(R.string.rss_items_count, feed.getInt("rss_size")));
		return row;
	}
}
