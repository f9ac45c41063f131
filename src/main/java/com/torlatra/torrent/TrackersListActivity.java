/*
 * Lists one download's trackers. loadTrackers clears the adapter and registers this activity with
 * the client service as the tracker watcher for the intent's download id. onTrackerUpdate passes
 * each Tracker it receives to the adapter's update. onDestroy clears the registration.
 */
package com.torlatra.torrent;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torlatra.bitTorrent.MetaInfo.Tracker;

import java.util.ArrayList;

public  class TrackersListActivity extends ListActivity  {
	private TrackerInfoAdapter trackerAdapter;
	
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
	
	
	 
	protected void onDestroy() {
		// Clears the watcher with null and id 0 before the activity is torn down; it needs
		// mainActivity to still exist.
		MainView.mainActivity.clientService.watchTrackers(null, 0);

		super.onDestroy();
	}
	    
	    private void loadTrackers(Intent intent) {
		trackerAdapter.clear();
			// A missing "downloadId" extra falls back to 0.
			MainView.mainActivity.clientService.watchTrackers(this, intent.getIntExtra("downloadId", 0));
	}
	    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		loadTrackers(intent);
	}
	    
	    
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState);
		    

    
		 trackerAdapter = new TrackerInfoAdapter( this, R.layout.tracker_info_item, new ArrayList<Tracker>() );
		 
		setListAdapter(trackerAdapter);
		    
		 loadTrackers( getIntent() );
	}
	    
	public void onTrackerUpdate(Tracker tracker) {
    		Log.i("tracker_info", "got update: " + tracker );
		trackerAdapter.update( tracker );
	}
	    
	/**
	 * Reached from ForceUpdateClickListener through the tracker adapter's activity.
	 */
	public void forceUpdate(String trackerUrl) {
		MainView.mainActivity.clientService.forceUpdate(trackerUrl);
	}
	
};
