/*
 * Fills one row per RssItem from the layout passed to the constructor, reusing convertView when
 * the list passes one. The summary line shows the item's date, or its link when the date is null.
 */
package com.torlatra.torrent.screen.rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlatra.bitTorrent.RssItem;
import com.torlatra.torrent.R;

import java.util.ArrayList;

/**
 * Rows of one feed's items: the title and the publication date.
 */
public class RssItemsAdapter extends ArrayAdapter<RssItem>
{
	private final int layout;

	public RssItemsAdapter(Context context, int layout, ArrayList<RssItem> items)
	{
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The layout must hold rss_title and rss_summary TextViews; both are looked up on every
		// call, with no holder.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		RssItem item = getItem(position);
		((TextView)row.findViewById(R.id.rss_title)).setText(item.getTitle());
		((TextView)row.findViewById(R.id.rss_summary)).setText(item.getDate() != null ? item.getDate() : item.getLink());
		return row;
	}
}
