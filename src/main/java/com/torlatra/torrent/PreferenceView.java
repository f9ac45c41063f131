/*
 * A settings screen inflated from R.xml.preferences that wires listeners to individual entries and
 * keeps their summaries matched to stored values. onCreate finds the entries and attaches click
 * and limit-change listeners. It fills the read-only version and peer-id rows, registers a
 * shared-preference listener that onDestroy removes, and refreshes the summary of each key in
 * summaryKeys. The static instance set in onCreate is what createNumberDialog, currentValueOf and
 * onCreateDialog build on. Returning from the folder picker updates the default-folder entry, and
 * leaving the screen lets MainView apply pending changes or restart.
 */
package com.torlatra.torrent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.EditText;

import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;

public class PreferenceView extends PreferenceActivity
{
	Preference.OnPreferenceClickListener clickListener = new PreferenceClickListener(this);
	EditTextPreference defaultFolderPref;
	/**
	 * FileDialog uses this value as its result code when launched with "def_fold", while
	 * onActivityResult here compares it to the request code.
	 */
	public static int REQUEST_CODE_PATH = 401;
	ListPreference globalMaxDownloadPref;
	ListPreference globalMaxUploadPref;
	ListPreference maxDownloadsPref;
	PreferenceScreen advancedPref;
	Preference peerIdPref;
	ListPreference batteryLevelPref;
	PreferenceScreen proxyPref;
	PreferenceScreen encryptionPref;
	/**
	 * Set in onCreate; several helpers use it in place of this, so it must be assigned before they
	 * run.
	 */
	public static PreferenceView instance;

	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	/**
	 * Keys whose summary is refreshed once at the end of onCreate.
	 */
	String[] summaryKeys = {
		"themeChange", "languageChange", "batteryLevel", "maxConnectionsPerDownlaod",
		"proxy_types", "in_enc_policy", "out_enc_policy", "allowed_enc_level",
		"global_max_download_view", "global_max_upload_view", "max_downloads_view",
		"p2p_port", "dht_port", "udp_tracker_port", "proxy_host", "proxy_port", "proxy_user"
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy()
	{
		MainActivity.getPrefs(this).unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		SharedPreferences sharedPreferences = MainActivity.getPrefs(this);

		addPreferencesFromResource(R.xml.preferences);

		proxyPref = (PreferenceScreen) findPreference("proxy_preferences");
		encryptionPref = (PreferenceScreen) findPreference("protocol_encryption");

		peerIdPref = (Preference) findPreference("peer_id");

		// Without pro, the advanced, proxy and battery entries route clicks to clickListener; with
		// pro, the theme list defaults to "1".
		if (!App.Companion.isPro())
		{
			advancedPref = (PreferenceScreen) findPreference("advanced_preferences");
			advancedPref.setOnPreferenceClickListener(clickListener);
			proxyPref.setOnPreferenceClickListener(clickListener);
			batteryLevelPref = ((ListPreference) findPreference("batteryLevel"));
			batteryLevelPref.setOnPreferenceClickListener(clickListener);
		}
		else
		{
			((ListPreference) findPreference("themeChange")).setDefaultValue("1");
		}

		if (!App.Companion.isPro())
		{
			getPreferenceScreen().removePreference(findPreference("autotrackers"));
		}

		PreferenceCategory category = (PreferenceCategory) findPreference("downloading_rules");

		Preference prefShowVersion = (Preference) findPreference("version");
		FileUtils.VersionInfo info = FileUtils.getVersionInfo(this);
		prefShowVersion.setTitle(getString(R.string.version, info.versionName));
		prefShowVersion.setSummary(getString(R.string.code, info.versionCode));
		prefShowVersion.setEnabled(false);

		peerIdPref.setSummary(LibTorrent.instance.GetPeerId());
		peerIdPref.setEnabled(false);

		globalMaxDownloadPref = (ListPreference) findPreference("global_max_download_view");
		// Each limit list is a "_view" entry paired with a separate stored key; both speed limits
		// take their choices from the same global_max_download_values array.
		LimitChangeListener listener = new LimitChangeListener(
			this, globalMaxDownloadPref,
			"global_max_download", getString(R.string.global_max_download_title),
			new LimitValuesProvider(this, R.array.global_max_download_values)
		);
		globalMaxDownloadPref.setOnPreferenceChangeListener(listener);

		globalMaxUploadPref = (ListPreference) findPreference("global_max_upload_view");
		listener = new LimitChangeListener(
			this, globalMaxUploadPref,
			"global_max_upload", getString(R.string.global_max_upload_title),
			new LimitValuesProvider(this, R.array.global_max_download_values)
		);
		globalMaxUploadPref.setOnPreferenceChangeListener(listener);

		maxDownloadsPref = (ListPreference) findPreference("max_downloads_view");
		listener = new LimitChangeListener(
			this, maxDownloadsPref,
			"max_downloads", getString(R.string.max_downloads_title),
			new LimitValuesProvider(this, R.array.max_download_torrents_values)
		);
		maxDownloadsPref.setOnPreferenceChangeListener(listener);

		defaultFolderPref = (EditTextPreference) findPreference("default_folder");

		{
			// Sets the default to the Download folder on primary storage and creates that folder
			// when missing, matching FileDialog's fallback.
			defaultFolderPref.setDefaultValue(Environment.getExternalStorageDirectory().getPath().toString() + "/Download");

			File downFolder = new File(Environment.getExternalStorageDirectory().getPath().toString(), "Download");
			if(!downFolder.exists())
			{
				downFolder.mkdir();
			}

			defaultFolderPref.setDialogLayoutResource(R.layout.def_folder);
			defaultFolderPref.setSummary(defaultFolderPref.getText());
			defaultFolderPref.setOnPreferenceClickListener(clickListener);
		}

		findPreference("libTorrent_license").setOnPreferenceClickListener(new LicenseClickListener(this));

		// Kept in a field so that onDestroy can unregister this same listener object.
		prefsListener = new PrefsChangeListener(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(prefsListener);

		updateNotifyColorSummary(sharedPreferences);
		updateDownloadNotifyPrefs(sharedPreferences);
		updateBatteryPrefs(sharedPreferences);

		for (String key : summaryKeys)
		{
			refreshSummary(key);
		}
	}

	Dialog createNumberDialog(EditText text, DialogInterface.OnClickListener onOK)
	{
		// Built on the static instance and restricted to numeric input; the caller supplies the OK
		// action.
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(text);
		builder.setPositiveButton(R.string.ok, onOK);
		builder.setNegativeButton(R.string.cancel, new DialogCancelListener(this));
		return builder.create();
	}

	void updateDownloadNotifyPrefs(SharedPreferences shared)
	{
		// Sound and vibration options are enabled only while the completion notification is on,
		// and it counts as on when unset.
		boolean isCompleteNotificationEnabled = shared.getBoolean("download_complete_notification", true);

		CheckBoxPreference voicePref = (CheckBoxPreference) findPreference("download_complete_sound");
		CheckBoxPreference vibrNotifyPref = (CheckBoxPreference) findPreference("download_complete_vibration");
		if (isCompleteNotificationEnabled)
		{
			voicePref.setEnabled(true);
			vibrNotifyPref.setEnabled(true);
		}
		else
		{
			voicePref.setEnabled(false);
			vibrNotifyPref.setEnabled(false);
		}
	}

	void updateBatteryPrefs(SharedPreferences shared)
	{
		// The battery-level threshold is disabled while charging-only mode is set.
		boolean powerOnly = shared.getBoolean("powerOnly", false);

		ListPreference batteryPref = (ListPreference) findPreference("batteryLevel");
		batteryPref.setEnabled(!powerOnly);
	}

	void updateNotifyColorSummary(SharedPreferences pref)
	{
		String option = pref.getString("notifyTextColor", "default");

		String values[] = getResources().getStringArray(R.array.notify_text_colors_values);
		// Stored values and display labels are matched by index across two parallel arrays; an
		// unmatched value leaves the summary unchanged.
		for (int i = 0; i < values.length; ++i)
		{
			if (values[i].equals(option))
			{
				String title = getResources().getStringArray(R.array.notify_text_colors)[i];
				findPreference("notifyTextColor").setSummary(title);
				break;
			}
		}
	}

	boolean isEditablePreference(String str)
	{
		// "auto_trackers" is never editable; otherwise only text and list entries count, so a
		// missing entry yields false.
		if (str.equals("auto_trackers")) return false;

		Preference pref = findPreference(str);

		return (pref instanceof EditTextPreference || pref instanceof ListPreference);
	}

	String formatSummaryValue(String value_, String key)
	{
		String value = value_;
		// Example: "0" for global_max_download_view becomes "0 - " plus the unlimited label, then
		// gets the kB/s suffix; max_downloads_view gets the unlimited label but no unit.
		if ((key.equals("global_max_download_view") || key.equals("global_max_upload_view") || key.equals("max_downloads_view"))
			&& value.equals("0"))
		{
			value = value_ + " - " + getString(R.string.unlimited);
		}

		if (key.equals("global_max_download_view") || key.equals("global_max_upload_view"))
		{
			value += " (" + getString(R.string.kbpersecond) + ")";
		}

		if (value.contains("%"))  {value = escapePercent(value);}
		return value;
	}

	void refreshSummary(String key)
	{
		Preference pref = findPreference(key);
		String value = currentValueOf(pref);

		// A null value (an unsupported preference type, or a list with no selected entry) leaves
		// the summary as it was; an empty string shows the undefined label.
		if (value == null) {return;}

		if (value.equals(""))
		{
			pref.setSummary(getString(R.string.undefined)); 
		}
		else
		{
			pref.setSummary(formatSummaryValue(value, key));
		}
	}

	private String currentValueOf(Preference pref)
	{
		String value = null;
		// The two speed-limit keys show the stored numeric value, defaulting to "0", instead of
		// the list's entry label; other lists show their label.
		if (pref.getKey().equals("global_max_download_view"))
		{
			value = MainActivity.getPrefs(instance).getString("global_max_download", "0");
		}
		else if (pref.getKey().equals("global_max_upload_view"))
		{
			value = MainActivity.getPrefs(instance).getString("global_max_upload", "0");
		}
		else if (pref instanceof ListPreference)
		{
			value = (String) ((ListPreference) pref).getEntry();
		}
		else if (pref instanceof EditTextPreference)
		{
			value = ((EditTextPreference) pref).getText();
		}
		return value;
	}

	// duplicates the last '%' on API levels above 10
	private String escapePercent(String str)
	{
		// Example: "50%" becomes "50%%"; in "a%b%" only the final '%' is doubled, giving "a%b%%".
		if (Build.VERSION.SDK_INT > 10)
		{
			return str.substring(0, str.lastIndexOf("%")) + "%"
				+ str.substring(str.lastIndexOf("%"), str.length());
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (REQUEST_CODE_PATH == requestCode)
		{
			// Only the "path" extra matters here; the result code is not checked.
			if (intent != null && intent.hasExtra("path"))
			{
				String value = intent.getExtras().getString("path");

				defaultFolderPref.setText(value);
				defaultFolderPref.setSummary(defaultFolderPref.getText());
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog di = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Only id 3 builds a dialog, the buy-pro prompt; any other id returns null.
		switch (id)
		{
			case 3:
				builder = new AlertDialog.Builder(instance);
				builder.setMessage(R.string.dialog_noPro_summary);
				builder.setPositiveButton(R.string.menu_string_buy_pro, new BuyProClickListener(this));
				builder.setNegativeButton(R.string.cancel, new NoProDialogCancelListener(this));
				di = builder.create();
				di.setTitle(R.string.dialog_noPro_title);
			default:
				break;
		}
		return di;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// Pending changes are applied before a pending restart is triggered, and each call is
		// skipped when MainView has no instance.
		if (MainView.instance != null && MainView.instance.pendingChanges)
		{
			MainView.instance.applyPendingChanges();
		}

		if (MainView.instance != null && MainView.instance.pendingRestart)
		{
			MainView.instance.restart();
		}

		super.onBackPressed();
	}
}
