/*
 * Holds one feed's URL, title, last items and last error, and update refreshes them. update opens
 * the connection and hands the stream to parse, which builds a fresh item list. parse then swaps
 * in the title, the items and a cleared error under the object's lock. The getters read under the
 * same lock, so they see either the old set or the new one.
 */
package com.torlatra.bitTorrent;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One RSS feed: fetches its URL over HTTP and parses the channel's title and items with the
 * platform's XML parser. A failed fetch or parse keeps the last items and records the error.
 */
public class RssManager {
	/**
	 * Shared by all feeds, so ids count up from 1 and differ within one process.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final int id;
	private final String url;
	private String name;
	private String error;
	private RssItem[] items = new RssItem[0];

	public RssManager(String url) {
		this.id = NEXT_ID.getAndIncrement();
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public synchronized String getName() {
		return name != null ? name : url;
	}

	public synchronized boolean hasError() {
		return error != null;
	}

	public synchronized String getError() {
		return error;
	}

	public synchronized RssItem[] getItems() {
		return items;
	}

	/**
	 * Fetches and parses the feed; called off the main thread.
	 */
	public void update() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// A non-200 status goes to the catch below like any other failure, and the old items
			// stay in place.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			try {
				parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			synchronized (this) {
				// Falls back to toString for exceptions without a message.
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			}
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private void parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		ArrayList<RssItem> parsed = new ArrayList<RssItem>();
		String channelTitle = null;
		String title = null, link = null, enclosure = null, date = null;
		boolean inItem = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// getName is null for text events, but tag is only compared on start and end tags.
			String tag = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				// An RSS item or an Atom entry starts a new item and clears the previous item's
				// fields.
				if (tag.equals("item") || tag.equals("entry")) {
					inItem = true;
					title = link = enclosure = date = null;
				} else if (tag.equals("enclosure")) {
					enclosure = parser.getAttributeValue(null, "url");
				} else if (tag.equals("link") && parser.getAttributeValue(null, "href") != null) {
					link = parser.getAttributeValue(null, "href");
				} else if (tag.equals("title")) {
					String text = parser.nextText().trim();
					// Outside items, only the first title is kept, as the channel's name.
					if (inItem) title = text;
					else if (channelTitle == null) channelTitle = text;
				} else if (inItem && tag.equals("link")) {
					link = parser.nextText().trim();
				} else if (inItem && (tag.equals("pubDate") || tag.equals("updated"))) {
					date = parser.nextText().trim();
				}
			} else if (event == XmlPullParser.END_TAG && (tag.equals("item") || tag.equals("entry"))) {
				inItem = false;
				// An enclosure URL beats the link. Items with neither are dropped, and a missing
				// title falls back to the link.
				String itemLink = enclosure != null ? enclosure : link;
				if (itemLink != null)
					parsed.add(new RssItem(title != null ? title : itemLink, itemLink, date));
			}
		}
		synchronized (this) {
			if (channelTitle != null && !channelTitle.isEmpty())
				name = channelTitle;
			items = parsed.toArray(new RssItem[0]);
			error = null;
		}
	}
}
