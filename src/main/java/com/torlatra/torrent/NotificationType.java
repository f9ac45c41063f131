package com.torlatra.torrent;

import com.torlatra.torrent.c.f.state.PauseReason;

/**
 * An entry of the notification strip of DownloadsListActivity, with the title its row shows: why
 * the engine paused the downloads, or a message that the team posted with a link.
 */
enum NotificationType {
	NoExternalPower(R.string.notify_no_power_title),
	NoInternetConnection(R.string.notify_no_internet_title),
	NoWifiConnection(R.string.notify_no_wifi_title),
	PausedByUser(R.string.notify_paused_title),
	TeamMessage(R.string.notify_team_message_title);

	final int title;

	NotificationType(int title) {
		this.title = title;
	}

	/**
	 * The entry for the engine's pause reason; null for the reasons that the strip does not show.
	 */
	static NotificationType of(PauseReason reason) {
		switch (reason) {
		case NO_EXTERNAL_POWER:
			return NoExternalPower;
		case NO_INTERNET_CONNECTION:
			return NoInternetConnection;
		case NO_WIFI_CONNECTION:
			return NoWifiConnection;
		case PAUSED_BY_USER:
			return PausedByUser;
		default:
			return null;
		}
	}
}
