/*
 * Starts the main activity's current download in single mode; otherwise, passes the toolbar's
 * adapter to startSelected.
 */
package com.torlatra.torrent;

import android.view.View;
import android.view.View.OnClickListener;

class StartClickListener implements OnClickListener {
final ToolbarView toolbar;
	
StartClickListener( ToolbarView toolbar ) {
		this.toolbar = toolbar;
	}

	public void onClick(View v) {
		if (MainView.mainActivity.singleMode)
			MainView.mainActivity.startDownload( MainView.mainActivity.getDescriptor().torrentId );
		    	else
				MainView.mainActivity.startSelected( toolbar.adapter );
	}
	    
}
