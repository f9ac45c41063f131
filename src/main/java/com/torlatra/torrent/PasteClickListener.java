/*
 * Puts clipboard text into the search field and starts a PasteCheckTask on a new thread to examine
 * it. Nothing happens when the clipboard service or its text is missing. The task receives this
 * listener, which holds the activity, the field and the search button.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

class PasteClickListener implements OnClickListener {
	final WebSearchActivity activity;
	final TextView          searchRequest;
	final ImageButton       button;
	
	PasteClickListener(WebSearchActivity activity, TextView searchRequest, ImageButton button) {
		this.activity = activity;
		this.searchRequest = searchRequest;
		this.button = button;
		    }
	
	public void onClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService( Activity.CLIPBOARD_SERVICE );
		
			if (clipboard != null && clipboard.getText() != null) {
				String pastedSearch = clipboard.getText().toString();
				    
				searchRequest.setText(pastedSearch);
		    
					new Thread( new PasteCheckTask( this, pastedSearch ) ).start();
			}
	}
	    
};
