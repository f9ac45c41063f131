package com.torlatra.torrent;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks, off the main thread, whether pasted text is a torrent link: a magnet link, or an
 * http(s) link to a .torrent file or one that the server says is a torrent. A link makes the
 * search button open it in the add screen; other text keeps the button a web search.
 */
class PasteCheckTask implements Runnable {
	final PasteClickListener owner;
	final String pastedSearch;

	PasteCheckTask(PasteClickListener owner, String pastedSearch) {
		this.owner = owner;
		this.pastedSearch = pastedSearch.trim();
	}

	@Override
	public void run() {
		boolean link = isTorrentLink();
		owner.activity.handler.post(() -> {
			if (link) {
				owner.activity.setPastedSearch(pastedSearch);
			} else {
				owner.button.setOnClickListener(new PasteSearchListener(this));
			}
		});
	}

	private boolean isTorrentLink() {
		String lower = pastedSearch.toLowerCase();
		if (lower.startsWith("magnet:?")) {
			return true;
		}
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return false;
		}
		try {
			URL url = new URL(pastedSearch);
			if (url.getPath().toLowerCase().endsWith(".torrent")) {
				return true;
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("HEAD");
			String type = connection.getContentType();
			connection.disconnect();
			return type != null && type.startsWith("application/x-bittorrent");
		} catch (Exception e) {
			return false;
		}
	}
}
