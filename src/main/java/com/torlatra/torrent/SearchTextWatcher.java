package com.torlatra.torrent;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;

/**
 * Typing in the search field turns the search button back to a plain web search (a pasted link
 * had made it open the link).
 */
class SearchTextWatcher implements TextWatcher {
	final WebSearchActivity activity;
	final ImageButton button;

	SearchTextWatcher(WebSearchActivity activity, ImageButton button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable text) {
		button.setImageResource(R.drawable.search);
		button.setOnClickListener(new SearchButtonListener(this));
	}
}
