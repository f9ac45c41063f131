package com.torlatra.torrent;

import android.content.Intent;
import android.preference.Preference;

/**
 * Clicks on the older settings screen: the default folder opens the folder picker in its place,
 * and the pro-only screens and the battery level, for a user without pro, offer pro instead.
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	final PreferenceView owner;

	PreferenceClickListener(PreferenceView owner) {
		this.owner = owner;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == owner.defaultFolderPref) {
			owner.defaultFolderPref.getDialog().cancel();
			owner.startActivityForResult(new Intent(owner, FileDialog.class)
					.putExtra("action", owner.getString(R.string.select_default_folder))
					.putExtra("path", owner.defaultFolderPref.getText())
					.putExtra("def_fold", true), PreferenceView.REQUEST_CODE_PATH);
		} else if (preference == owner.advancedPref || preference == owner.proxyPref) {
			((android.preference.PreferenceScreen) preference).getDialog().cancel();
			owner.showDialog(3);
		} else if (preference == owner.batteryLevelPref) {
			owner.batteryLevelPref.getDialog().cancel();
			owner.showDialog(3);
		}
		return true;
	}
}
