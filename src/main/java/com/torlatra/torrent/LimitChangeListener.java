package com.torlatra.torrent;

import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import com.torlatra.torrent.screen.main.MainActivity;

/**
 * A limit list of the older settings screen: the chosen value is kept under its own key (key), and
 * the "-1" entry asks for a number of at most six digits. A number that is not among the list's
 * values leaves the list on "-1". The main screen applies it
 * to the engine when the settings are left (PrefsChangeListener).
 */
class LimitChangeListener implements Preference.OnPreferenceChangeListener {
	final PreferenceView owner;
	final ListPreference list;
	final String key;
	final String title;
	final LimitValuesProvider values;

	LimitChangeListener(PreferenceView owner, ListPreference list, String key, String title, LimitValuesProvider values) {
		this.owner = owner;
		this.list = list;
		this.key = key;
		this.title = title;
		this.values = values;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		if (!newValue.equals("-1")) {
			save((String) newValue, (String) newValue);
			return false;
		}
		final EditText text = new EditText(owner);
		android.app.Dialog dialog = owner.createNumberDialog(text, (d, which) -> {
			String value = text.getText().toString();
			if (value.isEmpty() || value.length() > 6) {
				return;
			}
			value = String.valueOf(Integer.parseInt(value));
			save(value, values.contains(value) ? value : "-1");
		});
		dialog.setTitle(title);
		dialog.show();
		return false;
	}

	private void save(String value, String listValue) {
		MainActivity.getPrefs(owner).edit().putString(key, value).commit();
		list.setValue(listValue);
		list.setSummary(owner.formatSummaryValue(value, list.getKey()));
	}
}
