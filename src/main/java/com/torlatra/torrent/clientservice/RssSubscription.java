/*
 * Looks the feed up by id in RssServiceClient's shared table, under the same class lock, and shows
 * its current items. It then fetches the feed once on its own thread and shows the items again. An
 * unknown id shows nothing and starts no fetch, and unbind stops later results from reaching the
 * screen.
 */
package com.torlatra.torrent.clientservice;

import android.os.Handler;
import android.os.Looper;

import com.torlatra.bitTorrent.RssItem;
import com.torlatra.bitTorrent.RssManager;
import com.torlatra.torrent.screen.rss.RssItemsActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The items of one feed for its screen: shows what the feed holds, fetches it again on a
 * background thread and shows the result.
 */
public class RssSubscription {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int rssId;
	private RssItemsActivity activity;

	public RssSubscription(RssItemsActivity activity, int rssId) {
		this.activity = activity;
		this.rssId = rssId;
		final RssManager feed;
		synchronized (RssServiceClient.class) {
			feed = RssServiceClient.getFeeds().get(rssId);
		}
		if (feed == null)
			return;
		publish(feed);
		new Thread(new Runnable() {
			@Override
			public void run() {
				feed.update();
				handler.post(new Runnable() {
					@Override
					public void run() {
						publish(feed);
					}
				});
			}
		}, "rss-items").start();
	}

	private void publish(RssManager feed) {
		if (activity != null)
			activity.setItems(new ArrayList<RssItem>(Arrays.asList(feed.getItems())));
	}

	public void deleteRss() {
		// Removes the feed from the shared table and from the stored URL list; this object's
		// screen and id are left as they are.
		RssServiceClient.removeFeed(rssId);
	}

	public void unbind() {
		activity = null;
		handler.removeCallbacksAndMessages(null);
	}
}
