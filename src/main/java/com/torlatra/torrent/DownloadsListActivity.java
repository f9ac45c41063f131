/*
 * Shows the shared downloads adapter in a list with a toolbar, plus a second list of notifications
 * whose taps lead to actions in handleAction. It stores itself in the static instance field on
 * create. On destroy it unhooks itself from the adapter only if it is still that instance.
 * findDownloadView lets the adapter find row views by tag once setViewTagFinder has been called.
 */
package com.torlatra.torrent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.torlatra.torrent.screen.settings.SettingsActivity;

public  class DownloadsListActivity extends Activity  
									 implements ViewTagFinder
{
	public static DownloadsListActivity instance = null;
	
	@Override
	public void onBackPressed() {
		if (MainView.mainActivity != null) {
			MainView.mainActivity.moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
	
	
	    @Override
	protected void onDestroy() {
			if (instance == this) {
				DownloadInfoAdapter adapter = MainView.getDownloadsAdapter();
				adapter.setViewTagFinder(null);
				adapter.setToolbar(null);
			}
			// Unlike the adapter links above, instance is cleared whatever it points to.
			instance = null;
		super.onDestroy();
	}
	    
	    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	    
	ToolbarView toolBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		    

    
		setContentView( R.layout.downloads_list_view );
    
		DownloadInfoAdapter 	adapter = MainView.getDownloadsAdapter();
		ListView 				downloadsList = (ListView)findViewById( R.id.downloads_list );
		ListView 				notificationsList = (ListView)findViewById( R.id.notification_stack );
		    
		toolBar = new ToolbarView( findViewById(R.id.tool_bar), adapter, this);
		    
		adapter.setViewTagFinder(this);
		
		DownloadInfoAdapter.attach(downloadsList, adapter);
		downloadsList.setOnItemClickListener( new DownloadClickListener() );
		    
		
		notificationsList.setAdapter( MainView.getNotificationAdapter() );
		notificationsList.setOnCreateContextMenuListener( new NotificationContextMenuListener(this) );
		    
		notificationsList.setOnItemClickListener( new NotificationItemClickListener(this) );
		
		adapter.setToolbar(toolBar);
	}
	    
		/**
		 * Carries out a tapped notification's action. NoExternalPower opens SettingsActivity, and
		 * NoInternetConnection opens the system wireless settings. PausedByUser calls the main
		 * activity's handleNotification(1). NoWifiConnection opens the context menu on the given
		 * anchor view. TeamMessage views the adapter's URL and then dismisses the notification.
		 * Any other type does nothing.
		 */
		void handleAction( NotificationType action, View anchor ) {
    		switch ( action ) {
			case NoExternalPower:
					startActivity( new Intent(this, SettingsActivity.class) );
			break;
			case NoInternetConnection:
					startActivity( new Intent( Settings.ACTION_WIRELESS_SETTINGS ) );
			break;
			case PausedByUser:
					MainView.mainActivity.handleNotification( 1 );
			break;
			case NoWifiConnection:
					openContextMenu( anchor );
			break;
			case TeamMessage:
					String home_url = MainView.getNotificationAdapter().getUrl();
					// Uri.parse throws on a null string, so the adapter must hold a URL whenever a
					// team message can be tapped.
					startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(home_url)) );
					MainView.getNotificationAdapter().dismiss();
			break;
			default:
			break;
		}
    }
	
	    
	@Override
	public View findDownloadView( Object tag ) {
		// Looks only inside the downloads list and returns null when no row carries the tag.
		return findViewById( R.id.downloads_list ).findViewWithTag( tag );
	}
	
	
	
};
