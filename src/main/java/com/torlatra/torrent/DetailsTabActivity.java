/*
 * Shows the size, progress, ETA, peer counts, health and speeds of one download, and exposes
 * public setters for later updates. onCreate hands this tab to the client service with
 * setDetailsTab before calling loadIntent. loadIntent reads the DownloadInfo parcel, fills the
 * fields with placeholder peers and speeds, and then asks the service to watch that download's id.
 * onNewIntent repeats loadIntent for the new download without registering again.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torlatra.torrent.format.SizeFormatter;
import com.torlatra.bitTorrent.DownloadInfo;

public  class DetailsTabActivity extends Activity {
	/**
	 * Torrent id of the download on display; it is replaced on each loadIntent.
	 */
	private int downloadId;
	
	// The tab most recently registered with the client service.
	private static DetailsTabActivity registeredTab;
	
	public int getDownloadId() {
		return downloadId;
	}
	
	@Override
	public void onBackPressed() {
		if (MainView.mainActivity != null) {
			// In tabbed mode with a back button present, back acts as a click on that button;
			// otherwise the whole task moves to the background.
			if (MainView.mainActivity.isTabbed() && MainView.mainActivity.backButton != null) {
				MainView.mainActivity.backButton.performClick();
			} else {
				MainView.mainActivity.moveTaskToBack(true);
			}
		} else {
			super.onBackPressed();
		}
	}
	
	 
	protected void onDestroy() {
		super.onDestroy();
		// Only the registered tab clears the service's link, so a newer tab that has already
		// registered stays in place.
		if (registeredTab == this) {
			registeredTab = null;
			// The main activity may already be gone by the time this tab is destroyed.
			if (MainView.mainActivity != null)
				MainView.mainActivity.clientService.setDetailsTab(null);	    
		}
	}
	
	private void loadIntent(Intent intent) {
		DownloadInfo downloadInfo = (DownloadInfo)intent.getParcelableExtra("downloadInfo");
		
		// The intent must carry a "downloadInfo" parcel; without one, downloadInfo is null and
		// this line throws.
		downloadId = downloadInfo.getTorrentId();
		
		((TextView)findViewById(R.id.download_details_size)).setText(SizeFormatter.formatSize(downloadInfo.getTotalSize(), 5).toString());
			
		// These are placeholders: seeds and peers show 0, and the -1 makes the DHT field show "-".
		setPeerCounts(0, 0, -1);
		setHealth(downloadInfo.getHealth());
		setSpeeds(0,0);
			
			updateDetails(downloadInfo);
			
		MainView.mainActivity.clientService.watchDownload(downloadId);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		loadIntent(intent);
	}
	
	    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    

    
		setContentView(R.layout.download_tab_details_legacy);
		    
		// Requires MainView.mainActivity to be set when this activity is created, since it is used
		// here without a check.
		MainView.mainActivity.clientService.setDetailsTab(this);
		registeredTab = this;
		    
		loadIntent(getIntent());
	}
	    
	public void setProgress(long downloaded, int progress) {
		((TextView)findViewById(R.id.download_details_completed)).setText(progress + "%");
			((TextView)findViewById(R.id.download_details_downloaded)).setText(SizeFormatter.formatSize(downloaded, 5).toString());
	}
	    
	/**
	 * Refreshes progress, downloaded bytes and ETA from a DownloadInfo; an unknown ETA shows as
	 * "-".
	 */
	public void updateDetails(DownloadInfo info) {
		setProgress(info.getBytesDownloaded(), info.getPercent());
		((TextView)findViewById(R.id.download_details_eta)).setText(						info.isEtaUnknown() ? "-" : info.getEtaText((Context)this));
	}
	    
	/**
	 * A dht value of -1 means no count and shows "-"; seeds and leeches are shown as given.
	 */
	public void setPeerCounts(int seeds, int leeches, int dht) {
		((TextView)findViewById(R.id.download_details_seeds)).setText(    String.valueOf(seeds));
			((TextView)findViewById(R.id.download_details_peers)).setText(    String.valueOf(leeches));
			((TextView)findViewById(R.id.download_details_dht_peers)).setText(dht == -1 ? "-" : String.valueOf(dht));
	}
	    
	/**
	 * Shows health as a whole percentage; for example, 85 becomes "85%".
	 */
	public void setHealth(int health) {
		((TextView)findViewById(R.id.download_details_health)).setText(    String.valueOf(health) + '%');
	}
	    
	public void setSpeeds(long downSpeed, long upSpeed) {
		// A non-zero download limit caps the displayed download speed. For example, with a limit
		// of 100000 and a speed of 150000, the limit is shown. Upload speed is never capped. Both
		// values get "/S" appended.
		if (MainView.getDownloadLimit() != 0 && MainView.getDownloadLimit() < downSpeed)
			downSpeed = MainView.getDownloadLimit();
			((TextView)findViewById(R.id.download_details_down_speed)).setText(SizeFormatter.formatSize(downSpeed, 4).toString() + "/S");
			((TextView)findViewById(R.id.download_details_up_speed)).setText(SizeFormatter.formatSize(upSpeed, 4).toString() + "/S");
	}
	    
	
};
