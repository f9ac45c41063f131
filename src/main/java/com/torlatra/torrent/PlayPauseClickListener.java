/*
 * Pauses or resumes the targeted downloads. The playPause icon's Integer tag picks the command,
 * which is sent to the client with the ids. The local DownloadInfo copies and the toolbar buttons
 * are then updated without waiting for the client.
 */
package com.torlatra.torrent;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.torlatra.bitTorrent.DownloadInfo;

class PlayPauseClickListener implements OnClickListener
{
	final ToolbarView toolbar;
	
	PlayPauseClickListener( ToolbarView toolbar ) {
		this.toolbar = toolbar;
	}

	public void onClick(View v) {
		ImageView 	playing = (ImageView)toolbar.view.findViewById( R.id.playPause );
		Object 			tag = playing.getTag();
		// A missing tag means start; a tag of 0 means pause, and any other value means start.
		boolean 	toStart = tag != null ? ((Integer)tag).intValue() != 0 : true;
		
		int[] ids;
		
		// In single mode, only the main activity's current torrent is targeted; otherwise, the
		// adapter's checked ids are used.
		if (MainView.mainActivity.singleMode)
			ids = new int[] {
				MainView.mainActivity.getDescriptor().torrentId
			};
    	else
        ids = toolbar.adapter.getCheckedIds();
    
			
    	// Start sends command 5 and pause sends 4.
    	MainView.mainActivity.client.sendCommand( toStart ? 5 : 4, ids );
    	for (int id : ids) {
    		DownloadInfo downloadInfo = toolbar.adapter.getById(id);
    		
    			// Ids the adapter does not hold are skipped here, though they were still sent to
    			// the client.
    			if (null != downloadInfo) {
    				downloadInfo.setPaused(!toStart);
    					toolbar.adapter.refreshView(downloadInfo);
    			}
    	}
    	toolbar.updateButtons();
	}
}
