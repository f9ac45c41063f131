/*
 * Holds one table of feeds for the whole process, shared with RssSubscription. The table is built
 * on first use from the stored URL list and guarded by the class lock. Each add or remove rewrites
 * the whole stored list. A fetch copies the feeds under the lock and runs their updates outside
 * it. Results reach the screen through publish as one Bundle per feed, until unbind.
 */
package com.torlatra.torrent.clientservice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.torlatra.bitTorrent.RssManager;
import com.torlatra.torrent.prefs.UiStateKt;
import com.torlatra.torrent.screen.rss.RssListActivity;

import java.util.ArrayList;

/**
 * The RSS feeds of the feed list screen. The feeds' URLs are kept in the preferences
 * ("rss_feeds", one a line); message 17 takes the commands: arg1 0 adds the "new_rss" URL,
 * 1 removes feed arg2, 2 fetches every feed again. Fetches run on a background thread and the
 * list is handed to the screen on the main thread.
 */
public class RssServiceClient {
	static final String FEEDS_KEY = "rss_feeds";
	private static SparseArray<RssManager> feeds;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RssListActivity activity;

	public RssServiceClient(RssListActivity activity) {
		this.activity = activity;
		// Stored feeds are shown at once; with none, the screen gets no list until a change or a
		// fetch.
		if (getFeeds().size() > 0)
			publish();
	}

	static synchronized SparseArray<RssManager> getFeeds() {
		if (feeds == null) {
			feeds = new SparseArray<RssManager>();
			// A missing key gives one empty string, which is skipped; "a\nb\n" splits into two
			// URLs, because Java's split drops trailing empty strings.
			for (String url : UiStateKt.getPreferences().getString(FEEDS_KEY, "").split("\n")) {
				if (!url.isEmpty()) {
					RssManager feed = new RssManager(url);
					// Feeds are keyed by their own id, so two URLs with the same id keep only the
					// later one.
					feeds.put(feed.getId(), feed);
				}
			}
		}
		return feeds;
	}

	static synchronized void removeFeed(int id) {
		getFeeds().remove(id);
		saveFeeds();
	}

	private static synchronized void addFeed(String url) {
		RssManager feed = new RssManager(url);
		getFeeds().put(feed.getId(), feed);
		saveFeeds();
	}

	/**
	 * This reads the field directly, so it relies on its callers having loaded the table through
	 * getFeeds and holding the class lock.
	 */
	private static void saveFeeds() {
		StringBuilder urls = new StringBuilder();
		// Each URL ends with a newline, matching the split in getFeeds.
		for (int i = 0; i < feeds.size(); i++)
			urls.append(feeds.valueAt(i).getUrl()).append('\n');
		SharedPreferences prefs = UiStateKt.getPreferences();
		prefs.edit().putString(FEEDS_KEY, urls.toString()).apply();
	}

	public void sendMessage(Message msg) {
		if (msg.what != 17)
			return;
		switch (msg.arg1) {
		case 0:
			addFeed(msg.getData().getString("new_rss"));
			publish();
			break;
		case 1:
			removeFeed(msg.arg2);
			publish();
			break;
		// A fetch publishes later, from the task the thread posts, not here.
		case 2:
			update();
			break;
		}
	}

	public void update() {
		final ArrayList<RssManager> list = new ArrayList<RssManager>();
		synchronized (RssServiceClient.class) {
			SparseArray<RssManager> all = getFeeds();
			for (int i = 0; i < all.size(); i++)
				list.add(all.valueAt(i));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (RssManager feed : list)
					feed.update();
				handler.post(new Runnable() {
					@Override
					public void run() {
						publish();
					}
				});
			}
		}, "rss-update").start();
	}

	public void removeRss(int id) {
		// The message is built as what 17, arg1 1 and arg2 the feed id, then handled here directly
		// rather than through a Handler.
		sendMessage(Message.obtain(null, 17, 1, id));
	}

	public void unbind() {
		activity = null;
		// Posted publishes are dropped so that a fetch finishing late does not reach the screen;
		// publish also checks for a null activity.
		handler.removeCallbacksAndMessages(null);
	}

	private void publish() {
		if (activity == null)
			return;
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		synchronized (RssServiceClient.class) {
			SparseArray<RssManager> all = getFeeds();
			for (int i = 0; i < all.size(); i++) {
				RssManager feed = all.valueAt(i);
				Bundle b = new Bundle();
				b.putString("rss_url", feed.getUrl());
				b.putBoolean("rss_is_error", feed.hasError());
				if (feed.hasError())
					b.putString("rss_error", feed.getError());
				b.putString("rss_name", feed.getName());
				// The number of items the feed held when it was last fetched.
				b.putInt("rss_size", feed.getItems().length);
				b.putInt("rss_id", feed.getId());
				list.add(b);
			}
		}
		activity.setFeeds(list);
	}
}
