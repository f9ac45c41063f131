/*
 * Stores int preferences under keys made by joining two strings with an underscore, so reader and
 * writer must pass the same pair in order; a missing key reads as 0.
 */
package com.torlatra.torrent.prefs;

import android.content.SharedPreferences;

public class PreferenceHelper {

	public static int getScopedInt(
			SharedPreferences preferences,
			String scope,
			String key
	) {
		return preferences.getInt(scope + "_" + key, 0);
	}

	public static void putScopedInt(
			SharedPreferences.Editor editor,
			String name,
			String defaultValue,
			int value
	) {
		editor.putInt(name + "_" + defaultValue, value);
	}
}
