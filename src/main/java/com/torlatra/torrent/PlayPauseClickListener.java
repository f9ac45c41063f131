package com.torlatra.torrent;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.torlatra.bitTorrent.DownloadInfo;

/**
 * Toggles start or pause for the single current download, or for every selected one.
 */
class PlayPauseClickListener implements OnClickListener
{
	final ToolbarView toolbar;
	
	PlayPauseClickListener( ToolbarView toolbar ) {
		this.toolbar = toolbar;
	}

	public void onClick(View v) {
		ImageView 	playing = (ImageView)toolbar.view.findViewById( R.id.playPause );
		Object 			tag = playing.getTag();
		// A missing tag counts as start. A nonzero Integer tag means start and zero means pause.
		boolean 	toStart = tag != null ? ((Integer)tag).intValue() != 0 : true;
		
		int[] ids;
		
		if (MainView.mainActivity.singleMode)
			ids = new int[] {
				MainView.mainActivity.clientService.getDownloads().selectedId
			};
    	else
        ids = toolbar.adapter.getSelectedIds();
    
			
    	MainView.mainActivity.clientService.applyAction( toStart ? 4 : 5, ids );
    	for (int id : ids) {
    		DownloadInfo downloadInfo = MainView.mainActivity.clientService.getDownloads().getDownloadInfo(id);
    		
    			// Ids without info are skipped. Local state flips right away without waiting for
    			// the service.
    			if (null != downloadInfo) {
    				downloadInfo.setStarted(toStart);
    					toolbar.adapter.updateItem(downloadInfo);
    			}
    	}
    	// Buttons are refreshed once, after every item is updated.
    	toolbar.updateButtons();
	}
}
