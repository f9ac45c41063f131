/*
 * Trackers tab of the download details pager: it lists the trackers of the download held by
 * DownloadDetailsFragment.current through TrackerListAdapter, which starts with an empty list and
 * receives later downloads through updateTrackers. The list is built in onActivityCreated, and
 * from onStart to onStop the tab is registered with the service binder as its trackers tab, so the
 * host activity must implement ClientServiceBinder.ClientServiceListener.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.ClientServiceBinder;

import java.util.ArrayList;

public class TrackersListFragment extends Fragment {

	private TrackerListAdapter trackerAdapter ;
	ListView trackerList;
	private int torrentId;
	
	public TrackersListFragment() {
		
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @return Current downloading torrent id or 0.
     */
	public int getTorrentId() {
        return torrentId;
    }

    private void setupList(){
		// With no live details fragment the adapter stays null, torrentId stays 0 and every later
		// updateTrackers call is ignored.
		if(DownloadDetailsFragment.current==null)
			return;
		DownloadInfo detail = DownloadDetailsFragment.current.getDownloadInfo();
        torrentId = detail.getTorrentId();
		trackerList = (ListView) getView().findViewById(R.id.trackerList);
		// The adapter starts from an empty list plus the current download; content arrives later
		// through updateInfo.
		trackerAdapter = new TrackerListAdapter(getActivity(), R.layout.download_tab_trackers, R.id.name, new ArrayList<>(), detail);
		trackerList.setAdapter(trackerAdapter);
		trackerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

			}
		});
	}

	/**
	 * Does nothing until setupList has created trackerAdapter.
	 */
	public void updateTrackers(DownloadInfo detail){
		if(trackerAdapter==null)
			return;
		trackerAdapter.updateInfo(detail);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	 @Nullable
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Inflating with a null parent drops the layout params on the layout's root element.
	        return inflater.inflate(R.layout.download_tab_trackers, null);
	    }

	 @Override
	public void onStart() {
		 super.onStart();
	     ClientServiceBinder.ClientServiceListener listener = (ClientServiceBinder.ClientServiceListener) getActivity();
		 ClientServiceBinder binder = listener.getBinder();
		 // A null binder leaves the tab unregistered until the next onStart.
		 if(binder!=null)
			 binder.setTrackersTab(this);
	 }

	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupList();
	}

	 @Override
	 public void onStop() {
		 ClientServiceBinder.ClientServiceListener listener = (ClientServiceBinder.ClientServiceListener) getActivity();
		 ClientServiceBinder binder = listener.getBinder();
		 // Unregistering here stops the binder from pushing tracker updates while the tab is not
		 // started.
		 if(binder!=null)
			 binder.setTrackersTab(null);
		 super.onStop();
	 }

}
