package com.torlatra.torrent;

import android.content.SharedPreferences;

/**
 * Follows the settings while the older settings screen is open: keeps its enabled states and
 * summaries current, and marks the changes for the main screen, which applies them to the engine
 * (a new theme or language restarts it) when the settings are left.
 */
class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final PreferenceView owner;

	PrefsChangeListener(PreferenceView owner) {
		this.owner = owner;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("download_complete_notification")) {
			owner.updateDownloadNotifyPrefs(prefs);
		} else if (key.equals("powerOnly")) {
			owner.updateBatteryPrefs(prefs);
		} else if (key.equals("notifyTextColor")) {
			owner.updateNotifyColorSummary(prefs);
		} else if (owner.isEditablePreference(key)) {
			owner.refreshSummary(key);
		}
		if (MainView.instance != null) {
			MainView.instance.pendingChanges = true;
			if (key.equals("themeChange") || key.equals("languageChange")) {
				MainView.instance.pendingRestart = true;
			}
		}
	}
}
