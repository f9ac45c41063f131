/*
 * Shows one download's total size, creation date, comment and destination folder from the
 * DownloadInfo parcel in its intent. Both onCreate and onNewIntent go through showSummary, so a
 * reused activity redraws for the new download. Back works as in the other tabs: in tabbed mode it
 * clicks the main activity's back button, and otherwise it moves the task to the background.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torlatra.torrent.format.SizeFormatter;
import com.torlatra.bitTorrent.DownloadInfo;

public  class SummaryTabActivity extends Activity {
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (MainView.mainActivity != null) {
			if (MainView.mainActivity.isTabbed() && MainView.mainActivity.backButton != null) {
				MainView.mainActivity.backButton.performClick();
			} else {
				MainView.mainActivity.moveTaskToBack(true);
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		showSummary( intent );
	}
	
	private void showSummary(Intent intent) {
		// The intent must carry a "downloadInfo" parcel; if it is missing, this is null and the
		// next line throws.
		DownloadInfo downloadInfo = (DownloadInfo)intent.getParcelableExtra("downloadInfo");
			
			((TextView)findViewById(R.id.size)).setText(SizeFormatter.formatSize( downloadInfo.getTotalSize(), 4 ).toString());
			((TextView)findViewById(R.id.creation_date)).setText(downloadInfo.getCreationDate());
			((TextView)findViewById(R.id.comment)).setText(downloadInfo.getComment());
			((TextView)findViewById(R.id.destination_text)).setText(downloadInfo.getDestinationFolder());
	}
	
	    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    

    
		setContentView(R.layout.download_tab_summary);
		    
		showSummary( getIntent() );
	}
	    
};
