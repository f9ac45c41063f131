/*
 * Handles a force-update tap. With no warning, it shows the URL plus a request message, marks the
 * status view as updating, and asks the adapter's activity to force-update that URL. With a
 * warning, it only shows the warning.
 */
package com.torlatra.torrent;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

	class ForceUpdateClickListener implements OnClickListener {
		final TrackerInfoAdapter adapter;
		final String warning;
		final String url;
		final TextView statusView;
		
		ForceUpdateClickListener( TrackerInfoAdapter tracker, String w, String u, TextView t ) {
			adapter = tracker;
			warning = w;
			url = u;
			statusView = t;
		}

		public void onClick(View v) {
			if (warning == null) {
				// The URL and the string resource are joined with no separator added.
				Toast.makeText(adapter.activity, url + adapter.activity.getString(R.string.request_for_force_update), Toast.LENGTH_SHORT).show();
				statusView.setText(R.string.tracker_updating_state);
				    
				adapter.activity.forceUpdate(url);
			} else {
				Toast.makeText(adapter.activity, warning, Toast.LENGTH_LONG).show();
			}
		}			    
	}
