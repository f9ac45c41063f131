package com.torlatra.torrent;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on an entry of the notification strip runs its action on the owning screen.
 */
class NotificationItemClickListener implements AdapterView.OnItemClickListener {
	final DownloadsListActivity owner;

	NotificationItemClickListener(DownloadsListActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.handleAction((NotificationType) parent.getItemAtPosition(position), view);
	}
}
