/*
 * Shows the shared completed-downloads adapter in a list with a toolbar, and stores itself in the
 * static instance field. onCreate gives the adapter this activity as its ViewTagFinder and gives
 * it the toolbar. onDestroy takes both back only if this activity is still the stored instance, so
 * a newer copy keeps its links.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public  class CompleteListActivity extends Activity   implements ViewTagFinder {
	public static CompleteListActivity instance = null;
	
	@Override
	public void onBackPressed() {
		if (MainView.mainActivity != null) {
			// Whenever the main activity exists, back sends the whole task to the background
			// instead of finishing this screen.
			MainView.mainActivity.moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
	
	    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	    
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
			DownloadInfoAdapter adapter = MainView.getCompleteAdapter();
			adapter.setViewTagFinder(null);
			adapter.setToolbar(null);
		}
		super.onDestroy();
	}
	    
	    ToolbarView toolBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		    

    
		setContentView(R.layout.complete_list_view);
		    
		DownloadInfoAdapter adapter = MainView.getCompleteAdapter();
		adapter.setViewTagFinder(this);
		    
		toolBar = new ToolbarView( findViewById(R.id.tool_bar), adapter, this);
		    
		
		ListView downloadList = (ListView)findViewById(R.id.downloads_list);
		downloadList.setAdapter(adapter);
		    
		DownloadInfoAdapter.attach(downloadList, adapter);
		downloadList.setOnItemClickListener( new DownloadClickListener() );
		    
		adapter.setToolbar(toolBar);
	}
	
	@Override
	public View findDownloadView(Object tag) {
		// Searches only inside the downloads list, not the whole window, and returns null when no
		// row view currently carries the tag.
		return ((ListView)findViewById(R.id.downloads_list)).findViewWithTag(tag);
	}
	
	
};
