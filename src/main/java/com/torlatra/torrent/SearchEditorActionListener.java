package com.torlatra.torrent;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search action runs the web search of the typed text.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final WebSearchActivity activity;

	SearchEditorActionListener(WebSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId != EditorInfo.IME_ACTION_SEARCH) {
			return false;
		}
		activity.startSearch();
		return true;
	}
}
