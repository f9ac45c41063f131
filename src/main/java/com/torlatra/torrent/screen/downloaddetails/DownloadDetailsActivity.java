/*
 * Hosts the details screen for one download, which arrives as the "download_info" parcelable and
 * is used only in portrait; in landscape the activity finishes at once. It builds a
 * DownloadController around that download, which it exposes as its client service. It shows a
 * DownloadDetailsFragment below a header whose views are kept in a HeaderViews tag. The header is
 * handed to the controller and the controller connected in onStart, and both are undone in onStop.
 * The floating button pauses or resumes the download, or offers deletion when the download has an
 * error. Changes are mirrored into MainActivity's list when that activity exists. Leaving by back
 * or up goes through closeWithResult.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.ClientServiceBinder;
import com.torlatra.torrent.clientservice.DownloadController;
import com.torlatra.torrent.screen.AdvertisementActivity;
import com.torlatra.torrent.screen.main.MainActivity;

public class DownloadDetailsActivity extends AdvertisementActivity implements ClientServiceBinder.ClientServiceListener
{
	DownloadDetailsFragment detailsFragment;
	DownloadInfo downloadInfo;
	String torrentName;
	View headerView;
	
	DownloadController clientService; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		if (MainActivity.themeType == 1)
			setTheme(R.style.Theme_aTorrent_Dark);
		else
			setTheme(R.style.Theme_aTorrent_Light);
		
		if(getResources().getBoolean(R.bool.portrait_only))
		{
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.details_title);
        
        Log.w("fragments", "act onCre");
		Intent startIntent = getIntent();
		// Assumes the starting intent has extras; a missing bundle throws before the null check
		// below.
		downloadInfo = (DownloadInfo) startIntent.getExtras().getParcelable("download_info");

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Finishing before any layout is set leaves clientService null, so onStart and onStop
			// skip the controller.
			finish();
			return;
		}
		else
		{
			if (downloadInfo != null)
			{
				torrentName = downloadInfo.getName();
				
				// The controller is created before the layout, and setupHeader needs the layout,
				// so it runs after setContentView.
				clientService = new DownloadController(this, downloadInfo);
				setContentView(R.layout.download_details_activity);
				setupHeader();
				
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				setSupportActionBar(toolbar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				
				detailsFragment = new DownloadDetailsFragment();
				int tabPosition = startIntent.getIntExtra("tab_position", 0);
				
				Bundle args = new Bundle();
				args.putParcelable("download_info", downloadInfo);
				args.putInt("tab_position", tabPosition);
				detailsFragment.setArguments(args);
				
				// The fragment is added only on first creation. After recreation the fragment
				// manager restores its own instance, and the one built here is not attached.
				if (savedInstanceState == null)
					getSupportFragmentManager().beginTransaction().replace(R.id.content, detailsFragment).commit();

				FloatingActionButton actionButton = (FloatingActionButton) findViewById(R.id.action_details);
				// An errored download gets a red delete button from the start, and its clicks go
				// to confirmDelete instead of toggleDownload.
				if (downloadInfo.hasError())
				{
					actionButton.setColorNormalResId(R.color.error_notify_background_color);
					actionButton.setImageResource(R.drawable.ic_menu_delete);
				}

				actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(downloadInfo.hasError())
						{
							confirmDelete();
						}
						else
						{
							toggleDownload();
						}
					}
				});
			}
			else
			{
				finish();
			}
		}
		// When downloadInfo is null this returns at once, because the activity has already been
		// told to finish.
		updateActionButton();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home://Заголовок на тайп бар
            {
                closeWithResult();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    private void setupHeader()
    {
		headerView = (LinearLayout) findViewById(R.id.details_header);
		HeaderViews headerViews = new HeaderViews();
		headerViews = new HeaderViews();
		headerViews.nameView = (TextView) headerView.findViewById(R.id.downloadName);
		headerViews.progressBar = (ProgressBar) headerView.findViewById(R.id.downloadProgress);
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
		// The progress bar is tinted with the theme's accent colour, resolved at runtime so that
		// both themes match.
		headerViews.progressBar.getProgressDrawable().setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP);
		
		headerViews.etaView = (TextView) headerView.findViewById(R.id.details_header_time_summory);
		headerViews.etaView.setText(getString(R.string.download_details_eta) + ": ");		
		headerViews.timeView = (TextView) headerView.findViewById(R.id.details_header_time);
		headerViews.stateImage = (ImageView) headerView.findViewById(R.id.torrent_state_image);
		headerViews.stateImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadInfo != null)
					toggleDownload();
			}
		});
		
		
		// The holder is stored as the header's tag, and the header itself is given to the
		// controller in onStart.
		headerView.setTag(headerViews);
    }

    @Override
    public void onBackPressed()
    {
    	closeWithResult();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(clientService != null)
		{
			// The header is attached before connecting and detached before disconnecting, so it is
			// set only while the controller is connected.
			clientService.setHeaderView(headerView);
			clientService.connect();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(clientService != null)
		{
			clientService.setHeaderView(null);
			clientService.disconnect();
		}
	}
	
	void updateActionButton()
	{
		if(downloadInfo == null)
			return;
		
		FloatingActionButton actionButton = (FloatingActionButton) findViewById(R.id.action_details);
		if(!downloadInfo.hasError())
		{
			// A running download shows pause and a paused one shows play.
			final int imageId = !downloadInfo.getPaused() ? R.drawable.ic_menu_single_pause : R.drawable.ic_menu_single_play;
			actionButton.setImageResource(imageId);
			actionButton.setColorNormalResId(R.color.accent);
		}
		else
		{
			actionButton.setColorNormalResId(R.color.error_notify_background_color);
			actionButton.setImageResource(R.drawable.ic_menu_delete);
		}
	}
	
	void toggleDownload() {
		if(downloadInfo != null)
		{
			// value is the new paused state. A running download (paused false) gets value true,
			// sends command 4 and is marked paused; a paused one sends command 5.
			boolean value = !downloadInfo.getPaused();
			int[] downloads = {downloadInfo.getTorrentId()};
			clientService.sendCommand(value ? 4 : 5, downloads);
			downloadInfo.setPaused(value);
			
			if(MainActivity.instance != null && MainActivity.instance.clientService != null)
			{
				// The main list's copy is updated and its handler asked to refresh that row, so
				// the list matches when the user returns.
				DownloadInfo it = MainActivity.instance.clientService.getHandler().getAdapter().getDownload(downloadInfo.getTorrentId());
				if(it != null)
					it.setPaused(value);
				MainActivity.instance.clientService.getHandler().updateDownload(downloadInfo.getTorrentId());
			}
			
			updateActionButton();
		}
	}

	@Override
	public ClientServiceBinder getClientService() {
		return clientService;
	}
	
	public void closeWithResult()
	{
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
		// The exit animation is set right after finish so that it applies to this activity's
		// close.
		overridePendingTransition(R.anim.no_animation, R.anim.scale_out);
	}
	
	void confirmDelete() {
		final int ids[] = {downloadInfo.getTorrentId()};
		// The main list's copy supplies the destination. A path inside the app's external
		// "allfiles" folder marks the download as isAllFiles for the dialog.
		DownloadInfo downloadInfo = MainActivity.getListAdapter().getDownload(ids[0]);
		boolean isAllFiles = false;
		if(downloadInfo != null) {
			String path = downloadInfo.getDestinationFolder();
			if(path != null && path.contains(getExternalFilesDir(null) + "/allfiles"))
				isAllFiles = true;
		}
		
		// The dialog's delete checkbox defaults to the last saved choice, or to true when none is
		// saved.
		final MainActivity.DeleteChoice choice = new MainActivity.DeleteChoice(MainActivity.getPrefs(this).getBoolean("is_delete_default", true));
		
		AlertDialog.Builder builder = MainActivity.buildDeleteDialog(this, choice, isAllFiles);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A checked box sends mode 1 and an unchecked one sends 0. The choice is then
				// saved with commit as the next default, and the screen closes.
				clientService.deleteDownloads(ids, choice.checked ? 1 : 0);
				if(MainActivity.instance != null)
					MainActivity.instance.deleteDownload(ids[0], choice.checked);
				MainActivity.getPrefs(DownloadDetailsActivity.this).edit().putBoolean("is_delete_default", choice.checked).commit();
				closeWithResult();
			}
		});
		builder.show();
	}
	
	/**
	 * Holds the header's child views so they can be found from the header's tag without new
	 * lookups.
	 */
	public static class HeaderViews
	{
		public TextView nameView;
		public ProgressBar progressBar;
		public TextView timeView;
		public TextView etaView;
		public ImageView stateImage;
	}
}
