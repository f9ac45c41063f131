package com.torlatra.torrent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlatra.torrent.add.TorrentManager;

import org.koin.java.KoinJavaComponent;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The notification strip of DownloadsListActivity: the reason why the engine pauses the
 * downloads, as its state reports it, then the team message, while one is posted with its URL.
 */
class NotificationAdapter extends ArrayAdapter<NotificationType> {
	private String teamMessageUrl;

	NotificationAdapter(Context context) {
		super(context, R.layout.notification_item);
		KoinJavaComponent.get(TorrentManager.class).observeState().observeOn(AndroidSchedulers.mainThread()).subscribe(reason -> {
			NotificationType type = NotificationType.of(reason);
			NotificationType shown = getCount() > 0 && getItem(0) != NotificationType.TeamMessage ? getItem(0) : null;
			if (type != shown) {
				remove(shown);
				if (type != null) {
					insert(type, 0);
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.title)).setText(getItem(position).title);
		return row;
	}

	/**
	 * The URL that the posted team message carries; null while none is posted.
	 */
	String getUrl() {
		return teamMessageUrl;
	}

	/**
	 * Takes the team message off the strip.
	 */
	void dismiss() {
		remove(NotificationType.TeamMessage);
		teamMessageUrl = null;
	}
}
