/*
 * Stops the main activity's current download in single mode; otherwise, passes the toolbar's
 * adapter to stopSelected.
 */
package com.torlatra.torrent;

import android.view.View;
import android.view.View.OnClickListener;

class StopClickListener implements OnClickListener {
	final ToolbarView toolbar;
	StopClickListener( ToolbarView toolbar ) {
		this.toolbar = toolbar;
	}

	public void onClick(View v) {
			if (MainView.mainActivity.singleMode)
				MainView.mainActivity.stopDownload( MainView.mainActivity.getDescriptor().torrentId );
		else
			MainView.mainActivity.stopSelected( toolbar.adapter );
	}
}
