/*
 * When clicked, starts the web search of the activity held by the owning SearchTextWatcher.
 */
package com.torlatra.torrent;

import android.view.View;
import android.view.View.OnClickListener;

class SearchButtonListener  implements OnClickListener {
	final SearchTextWatcher owner;
	
	SearchButtonListener( SearchTextWatcher owner ) {
		this.owner = owner;
	}

	public void onClick( View v ) {
		owner.activity.startSearch();
	}
	    
}
