package com.torlatra.torrent;

import android.widget.ImageButton;

/**
 * Shows on the search button that it now opens the pasted link.
 */
class PasteButtonUpdater implements Runnable {
	final WebSearchActivity activity;

	PasteButtonUpdater(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		((ImageButton) activity.findViewById(R.id.start_search)).setImageResource(R.drawable.download);
	}
}
