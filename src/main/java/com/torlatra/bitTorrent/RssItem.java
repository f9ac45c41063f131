package com.torlatra.bitTorrent;

/**
 * One entry of an RSS feed: its title, its link (the enclosure's URL where the entry carries one)
 * and its publication date as the feed writes it.
 */
public class RssItem {
	private final String title;
	private final String link;
	private final String date;

	public RssItem(String title, String link, String date) {
		this.title = title;
		this.link = link;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDate() {
		return date;
	}
}
