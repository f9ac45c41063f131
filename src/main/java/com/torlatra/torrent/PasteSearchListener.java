/*
 * When clicked, starts the web search of the activity reached through the paste check task's
 * owner.
 */
package com.torlatra.torrent;

import android.view.View;
import android.view.View.OnClickListener;

class PasteSearchListener implements OnClickListener {
	final PasteCheckTask worker;
	
	PasteSearchListener( PasteCheckTask worker ) {
		this.worker = worker;
	}

	public void onClick(View arg0) {
			worker.owner.activity.startSearch();
	}
	    
}
