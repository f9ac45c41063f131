/*
 * Opens an alert with libtorrent's licence title and text when the preference is clicked; its OK
 * button closes the alert through DialogCancelListener.
 */
package com.torlatra.torrent;

import android.app.AlertDialog;
import android.preference.Preference;

/**
 * Shows libtorrent's licence from the older settings screen.
 */
class LicenseClickListener implements Preference.OnPreferenceClickListener {
	final PreferenceView owner;

	LicenseClickListener(PreferenceView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(owner)
				.setTitle(R.string.libTorrent_license)
				.setMessage(R.string.libTorrent_license_text)
				.setPositiveButton(R.string.ok, new DialogCancelListener(owner))
				.show();
		// Returning false reports the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}
}
