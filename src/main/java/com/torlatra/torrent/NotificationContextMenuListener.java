package com.torlatra.torrent;

import android.content.Intent;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlatra.torrent.screen.settings.SettingsActivity;

/**
 * The menu of the notification strip's Wi-Fi entry: the device's Wi-Fi settings, or the app's
 * settings, where downloading only over Wi-Fi is switched off. The other entries have none.
 */
class NotificationContextMenuListener implements View.OnCreateContextMenuListener {
	final DownloadsListActivity owner;

	NotificationContextMenuListener(DownloadsListActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (((ListView) v).getItemAtPosition(position) != NotificationType.NoWifiConnection) {
			return;
		}
		menu.setHeaderTitle(R.string.notify_no_wifi_title);
		menu.add(R.string.notify_wifi_settings).setIntent(new Intent(Settings.ACTION_WIFI_SETTINGS));
		menu.add(R.string.notify_app_settings).setIntent(new Intent(owner, SettingsActivity.class));
	}
}
