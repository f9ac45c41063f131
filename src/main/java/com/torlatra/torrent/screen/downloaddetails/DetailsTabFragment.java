/*
 * Shows the details tab for one download: its size, progress, peers, seeds, ratio, speeds,
 * destination and hash, plus switches for sequential and queued file download. bindDetails runs
 * once the activity is created. It reads the DownloadInfo from DownloadDetailsFragment.current,
 * fills the views and wires the controls. Each switch change updates the local info and the main
 * list's copy, then sends a Message to the client service. Between onStart and onStop the fragment
 * is registered with the client service as its details fragment, and the public update methods
 * refresh individual fields.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatra.torrent.format.ByteSize;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.ClientServiceBinder;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;

public class DetailsTabFragment extends Fragment
{
	/**
	 * Set in bindDetails from the bound download's torrent id; stays 0 if nothing was bound.
	 */
	private int downloadId;
	
	public int getDownloadId() {
		return downloadId;
	}
    
    private void bindDetails()
    {
    	// With no current details fragment nothing is bound, and the views keep their layout
    	// defaults.
    	if (DownloadDetailsFragment.current == null)
    		return;
    	
    	downloadInfo = DownloadDetailsFragment.current.getDownloadInfo();
    	downloadId = downloadInfo.getTorrentId();
    	View v = getView();
    	
    	// Total size is formatted once here and reused by updateProgress as the "done / total"
    	// denominator.
    	sizeText = ByteSize.Factory.of(downloadInfo.getTotalSize(), 3).format();
    	
    	// on/off sequential download
    	CheckBox checkBox = (CheckBox)v.findViewById(R.id.sequentialCheckBox);
        // The stored state is applied before the listener is attached, so setting it does not send
        // a message.
        checkBox.setChecked(downloadInfo.getSequential());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				downloadInfo.setSequential(isChecked);
				// This local shadows the field, so the field is reached through
				// DetailsTabFragment.this. The local is the list adapter's copy and is null when
				// the list does not hold this torrent.
				DownloadInfo downloadInfo = MainActivity.getListAdapter().getDownload(DetailsTabFragment.this.downloadInfo.getTorrentId());
				if (downloadInfo != null)
					downloadInfo.setSequential(isChecked);
				// Code 21 carries the torrent id as arg1 and the new flag under "sequential" in
				// the data bundle.
				Message message = Message.obtain(null, 21, DetailsTabFragment.this.downloadInfo.getTorrentId(), 0);
				message.getData().putBoolean("sequential", isChecked);
				((ClientServiceBinder.ClientServiceListener) getActivity()).getClientService().sendMessage(message);
			}
		});
        
    	// on/off queue download
    	checkBox = (CheckBox)v.findViewById(R.id.queueCheckBox);
        checkBox.setChecked(downloadInfo.getQueueFilesDownload());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				downloadInfo.setQueueFilesDownload(isChecked);
				DownloadInfo listInfo = MainActivity.getListAdapter().getDownload(downloadInfo.getTorrentId());
				if (listInfo != null)
					listInfo.setQueueFilesDownload(isChecked);
				// Code 22 carries the torrent id as arg1 and the new flag under "queue_download".
				Message message = Message.obtain(null, 22, DetailsTabFragment.this.downloadInfo.getTorrentId(), 0);
				message.getData().putBoolean("queue_download", isChecked);
				((ClientServiceBinder.ClientServiceListener) getActivity()).getClientService().sendMessage(message);
			}
		});
        
        //set save in folder
        String pathname = DetailsTabFragment.this.downloadInfo.getDestinationFolder();
        // The destination is shown as parent path plus "/" and last name, so
        // "/sdcard/Download/Movie" gives "/sdcard/Download/" and "Movie". With no parent, only "/"
        // is shown before the name.
        File file = new File(pathname);
        File parent = file.getParentFile();
        String path = "";
        if(parent != null)
        {
        	path = parent.getAbsolutePath();
        }
        ((TextView) v.findViewById(R.id.destinationValuePath)).setText(path + "/");
        ((TextView) v.findViewById(R.id.destinationValueName)).setText(file.getName());
        
        // Open folder
        View button = v.findViewById(R.id.open_folder_layout);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadInfo != null) {
					try {
						File pathToDownload = new File(downloadInfo.getDestinationFolder());
						Uri screenshotUri = Uri.parse(downloadInfo.getDestinationFolder());
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
						intent.setDataAndType(screenshotUri, "*/*");

						startActivity(intent);
					}
					catch(ActivityNotFoundException e)
					{
						Toast.makeText(getActivity(), "File manager not installed", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        
        // Hash text and its search and copy buttons are wired only when the download has a hash.
        if(downloadInfo.getHash() != null)
        {
        	final String hashcode = downloadInfo.getHash();
	        ((TextView) v.findViewById(R.id.download_details_hashcode)).setText(hashcode);
	        ImageView imageView = (ImageView) v.findViewById(R.id.search_hashcode_button);
	        imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = "http://google.com/search?q=" + hashcode;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
	
	        imageView = (ImageView) v.findViewById(R.id.copy_hashcode_button);
	        imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// API 11 (HONEYCOMB) and later use the ClipData clipboard, and older versions
					// use the text clipboard.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					{
					    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					    ClipData clip = ClipData.newPlainText("hashcode", hashcode);
					    clipboard.setPrimaryClip(clip);
					} 
					else 
					{
					    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
					    clipboard.setText(hashcode);
					}
					
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_copy_hashcode), Toast.LENGTH_SHORT).show();
				}
	
			});
        }
        
        // Counts and speeds are zeroed first. updateFromInfo then overwrites peers and seeds with
        // "connected/scraped" values.
        updateCounts(0, 0, -1);
    	updateSpeeds(0, 0);
    	
    	updateFromInfo(downloadInfo);
    	
    	// Tells the main activity's client service which download is now shown.
    	if (MainActivity.instance != null)
    		MainActivity.instance.clientService.selectDownload(downloadId);
        
    }

	DownloadInfo downloadInfo;
	String sizeText;
	private String downloadLabel = "download ";
	private String uploadLabel = "upload ";
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) //Создание View
	{
		// Inflated with a null root, so the container passed in is not used.
		View v =  getActivity().getLayoutInflater().inflate(R.layout.download_tab_details_old, null);
    	
        return v;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		((ClientServiceBinder.ClientServiceListener) getActivity()).getClientService().setDetailsFragment(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		bindDetails();
	}
	
	@Override
	public void onStop() {
		((ClientServiceBinder.ClientServiceListener) getActivity()).getClientService().setDetailsFragment(null);
		super.onStop();
	}
	
	public void updateProgress(long completed, int progress) 
    {
		// getView() is used without a null check here, so this must only be called while the view
		// exists, unlike updateSpeeds, which checks.
		TextView text = (TextView) getView().findViewById(R.id.download_details_completed);
		text.setText(progress + "%");
		
		text = (TextView) getView().findViewById(R.id.download_size);
		text.setText(ByteSize.Factory.of(completed, 3).format() + " / " + sizeText);
	}
	
	public void updateUploaded(long uploaded)
	{
		TextView text = (TextView) getView().findViewById(R.id.download_details_uploaded);
		text.setText(ByteSize.Factory.of(uploaded, 3).format());
	}
	
	public void updateRatio(long uploaded, long completed)
	{
		if (uploaded > 0)
		{
			// Rounded to three decimals: 1500 uploaded over 1000 completed gives 1.5, and 1000
			// over 3000 gives 0.333. Nothing uploaded shows "0".
			double ratio = (double) Math.round((double) uploaded / (double) completed * 1000) / 1000;
			TextView text = (TextView) getView().findViewById(R.id.download_details_ratio);
			text.setText("" + ratio);
		}
		else
		{
			TextView text = (TextView) getView().findViewById(R.id.download_details_ratio);
			text.setText("0");
		}
	}

    public void updateFromInfo(DownloadInfo downloadInfo)
    {
    	updateProgress(downloadInfo.getBytesDownloaded(), downloadInfo.getPercent());
    	updatePeers(downloadInfo.getConnectedPeers(), downloadInfo.getScrapedPeers());
    	updateSeeds(downloadInfo.getConnectedSeeds(), downloadInfo.getScrapedSeeds());
    	updateUploaded(downloadInfo.getBytesUploaded());
    	updateRatio(downloadInfo.getBytesUploaded(), downloadInfo.getBytesDownloaded());
    }
	
	private void updateSeeds(int seeds, int seedsTotal)
	{
		TextView seedsView = (TextView) getView().findViewById(R.id.download_details_seeds);
		// Shown as "connected/total", so 3 connected out of 20 scraped reads "3/20".
		String text = String.valueOf(seeds) + "/" + String.valueOf(seedsTotal);
		seedsView.setText(text);
	}
	
	private void updatePeers(int peers, int peersTotal)
	{
		TextView peersView = (TextView) getView().findViewById(R.id.download_details_peers);
		String text = String.valueOf(peers) + "/" + String.valueOf(peersTotal);
		peersView.setText(text);
	}
	
	/**
	 * Shows bare numbers without totals; bindDetails uses it to reset the fields to 0.
	 */
	public void updateCounts(int seeds, int peers, int pieceCount)
	{
		TextView seedsView = (TextView) getView().findViewById(R.id.download_details_seeds);
		seedsView.setText(String.valueOf(seeds));
		
		TextView peersView = (TextView) getView().findViewById(R.id.download_details_peers);
		peersView.setText(String.valueOf(peers));
	}
	
	public void updateSpeeds(long downloadSpeed, long uploadSpeed)
	{
		// Nothing is done when the view is gone, so this is safe to call after the view is
		// destroyed.
		if (getView() != null)
		{
			ByteSize down = ByteSize.Factory.of(downloadSpeed, 3);
			ByteSize up = ByteSize.Factory.of(uploadSpeed, 3);
			((TextView) getView().findViewById(R.id.details_down_speed)).setText(down.formatNumber());
			((TextView) getView().findViewById(R.id.details_down_speed_summory)).setText(downloadLabel + down.getUnitLabel() + "/s");
			((TextView) getView().findViewById(R.id.details_up_speed)).setText(up.formatNumber());
			((TextView) getView().findViewById(R.id.details_up_speed_summory)).setText(uploadLabel + up.getUnitLabel() + "/s");
		}
	}
	
	

	protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
}
