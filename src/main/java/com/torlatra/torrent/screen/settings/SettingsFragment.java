/*
 * Builds the app's settings screen from a preference XML and hides or gates the pro-only entries.
 * It fills in each summary and keeps summaries and enabled states in step with the shared
 * preferences. onCreate wires click listeners, three bandwidth list handlers and a
 * shared-preference listener, which onDestroy unregisters. A bandwidth list choice of "-1" opens a
 * numeric input dialog; PreferenceChangeHandler then writes the number under a separate stored key
 * and sets the visible list. onPathSelected takes a folder chosen in the file dialog and stores it
 * as the default folder.
 */
package com.torlatra.torrent.screen.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlatra.atorrent.utils.FileUtils;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.torrent.App;
import com.torlatra.torrent.R;
import com.torlatra.torrent.ads.AdManager2;
import com.torlatra.torrent.dialog.file.FileDialogFragment;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.File;

import kotlin.Unit;

public class SettingsFragment extends PreferenceFragment {
    EditTextPreference defaultFolderPref;
    PreferenceScreen advancedPreferences;
    PreferenceScreen proxyPreferences;
    PreferenceScreen protocolEncryption;
    ListPreference globalMaxDownload;
    ListPreference globalMaxUpload;
    ListPreference maxDownloads;
    Preference peerIdPref;
    ListPreference batteryLevel;

    /**
     * Kept in a field so onDestroy can unregister the same instance; the shared-preference store
     * holds listeners weakly, so the field also keeps it alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Summaries for these keys are filled once at the end of onCreate. Each key must exist in the
     * loaded XML, because updateSummary calls getKey on the looked-up preference.
     */
    String[] preferenceKeys = {
            "languageChange", "batteryLevel",
            "maxConnectionsPerDownlaod", "proxy_types", "in_enc_policy",
            "out_enc_policy", "allowed_enc_level",
            "global_max_download_view", "global_max_upload_view",
            "max_downloads_view", "p2p_port", "dht_port", "udp_tracker_port", "proxy_host",
            "proxy_port", "proxy_user"
    };

    @Override
    public void onDestroy() {
        MainActivity.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run first, since every findPreference below looks up entries defined in this
        // resource.
        addPreferencesFromResource(R.xml.preferences);


        proxyPreferences = (PreferenceScreen) findPreference("proxy_preferences");
        protocolEncryption = (PreferenceScreen) findPreference("protocol_encryption");
        peerIdPref = (Preference) findPreference("peer_id");
        // The click listener opens the no-pro dialog, so it is attached only for a user without
        // pro.
        if (!App.Companion.isPro()) {
            // Listeners are attached only here, so for a pro user advancedPreferences and
            // batteryLevel stay null and the identity checks in settingsClickListener simply never
            // match them.
            advancedPreferences = (PreferenceScreen) findPreference("advanced_preferences");
            advancedPreferences.setOnPreferenceClickListener(settingsClickListener);
            proxyPreferences.setOnPreferenceClickListener(settingsClickListener);
            batteryLevel = (ListPreference) findPreference("batteryLevel");
            batteryLevel.setOnPreferenceClickListener(settingsClickListener);
        }

        // The autotrackers entry stays on screen only for a pro user.
        if (!App.Companion.isPro()) {
            getPreferenceScreen().removePreference(findPreference("autotrackers"));
        }

        //Version info
        Preference version = findPreference("version");

        // The version entry is disabled so it is display-only, showing the name in the title and
        // the code in the summary.
        FileUtils.VersionInfo versionInfo = FileUtils.getVersionInfo(getActivity());
        version.setTitle(getString(R.string.version, versionInfo.versionName));
        version.setSummary(getString(R.string.code, versionInfo.versionCode));
        version.setEnabled(false);
        // The peer id comes from the LibTorrent singleton and is shown read-only.
        peerIdPref.setSummary(LibTorrent.instance.GetPeerId());
        peerIdPref.setEnabled(false);

        globalMaxDownload = (ListPreference) findPreference("global_max_download_view");
        ValueValidator globalDownloadValidator = new ArrayValidator(R.array.global_max_download_values);
        // The list is keyed "global_max_download_view", but the handler stores the chosen number
        // under "global_max_download". getPreferenceValue reads that stored key back for the
        // summary.
        PreferenceChangeHandler globalDownloadHandler = new PreferenceChangeHandler(globalMaxDownload, "global_max_download", getString(R.string.global_max_download_title), globalDownloadValidator);

        globalMaxDownload.setOnPreferenceChangeListener(globalDownloadHandler);

        globalMaxUpload = (ListPreference) findPreference("global_max_upload_view");
        PreferenceChangeHandler globalUploadHandler = new PreferenceChangeHandler(globalMaxUpload, "global_max_upload", getString(R.string.global_max_upload_title), new ArrayValidator(R.array.global_max_download_values));
        globalMaxUpload.setOnPreferenceChangeListener(globalUploadHandler);

        maxDownloads = (ListPreference) findPreference("max_downloads_view");
        PreferenceChangeHandler maxDownloadsHandler = new PreferenceChangeHandler(maxDownloads, "max_downloads", getString(R.string.max_downloads_title), new ArrayValidator(R.array.max_download_torrents_values));
        maxDownloads.setOnPreferenceChangeListener(maxDownloadsHandler);

        defaultFolderPref = (EditTextPreference) findPreference("default_folder");
        // Default path is "<external storage>/Download", the same folder that is created just
        // below if missing.
        defaultFolderPref.setDefaultValue(Environment.getExternalStorageDirectory().getPath().toString() + "/Download");
        setupAdsPreference();

        // mkdir's result is not checked; a failed create leaves the default pointing at a missing
        // folder.
        if (!new File(Environment.getExternalStorageDirectory().getPath().toString(), "Download").exists()) {
            new File(Environment.getExternalStorageDirectory().getPath().toString(), "Download").mkdir();
        }
        // Clicking this entry goes through settingsClickListener, which cancels this dialog and
        // opens the file picker in its place.
        defaultFolderPref.setDialogLayoutResource(R.layout.def_folder);
        defaultFolderPref.setSummary(defaultFolderPref.getText());
        defaultFolderPref.setOnPreferenceClickListener(settingsClickListener);

        Preference libTorrent = (Preference) findPreference("libTorrent_license");
        libTorrent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.libTorrent_license)
                        .content(R.string.libTorrent_license_text)
                        .positiveText(R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .show();
                // Returning false leaves any default click handling to the framework.
                return false;
            }
        });


        // Hidden keys such as "global_max_download" have no preference on screen, so
        // findPreference returns null and isEditableKey rejects them. Only keys shown as list or
        // text entries get a summary refresh.
        preferenceListener = (sharedPreference, key) -> {
            if (key.equals("download_complete_notification")) {
                updateDownloadCompleteEnabled(sharedPreference);
            } else if (key.equals("powerOnly")) {
                updateBatteryEnabled(sharedPreference);
            } else if (isEditableKey(key)) {
                updateSummary(key);
            }
        };
        SharedPreferences prefs = MainActivity.getPrefs(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        // The listener fires only on later changes, so the dependent enabled states are synced
        // once here from the current values.
        updateDownloadCompleteEnabled(prefs);
        updateBatteryEnabled(prefs);

        for (String key : preferenceKeys) {
            updateSummary(key);
        }
    }

    /**
     * Once the ad manager reports it has closed, the entry is removed from the "misc_preferences"
     * category. Clicking the entry opens the ad settings.
     */
    private void setupAdsPreference() {
        AdManager2 adManager = new AdManager2(getActivity());
        final Preference changeAdsSettings = findPreference("change_ads_settings");
        // The callback is a Kotlin function type returning Unit, hence Unit.INSTANCE.
        adManager.setCloseCallback(() -> {
            removePreferenceFrom("misc_preferences", changeAdsSettings);
            return Unit.INSTANCE;
        });

        changeAdsSettings.setOnPreferenceClickListener(preference -> {
            adManager.showSettings(true);
            return false;
        });
    }

    private void removePreferenceFrom(String fromCategory, Preference toRemove) {
        PreferenceCategory category = (PreferenceCategory) findPreference(fromCategory);
        category.removePreference(toRemove);
    }

    /**
     * "auto_trackers" is excluded by name. Otherwise the key counts only if it maps to a text or
     * list preference; a key with no preference gives null, and instanceof is false.
     */
    private boolean isEditableKey(String key) {
        if (key.equals("auto_trackers"))
            return false;
        Preference preference = findPreference(key);
        if ((preference instanceof EditTextPreference) || (preference instanceof ListPreference)) {
            return true;
        }
        return false;
    }

    /**
     * A null value, for a preference that is neither list nor text, leaves the summary untouched.
     * An empty value shows the "undefined" string.
     */
    private void updateSummary(String key) {
        Preference preference = findPreference(key);

        String value = getPreferenceValue(preference);
        if (value != null) {
            if (value.equals(""))
                preference.setSummary(getString(R.string.undefined));
            else
                preference.setSummary(formatSummary(value, key));
        }
    }

    /**
     * Example: key "global_max_download_view" with "0" gives "0 - <unlimited> (<kbpersecond>)",
     * while "max_downloads_view" with "0" gives only "0 - <unlimited>".
     */
    private String formatSummary(String summary, final String key) {
        if ((key.equals("global_max_download_view") || key.equals("global_max_upload_view") || key.equals("max_downloads_view"))
                && summary.equals("0")) {
            summary = summary + " - " + getString(R.string.unlimited);
        }
        if (key.equals("global_max_download_view") || key.equals("global_max_upload_view")) {
            summary = summary + " (" + getString(R.string.kbpersecond) + ")";
        }
        if (summary.contains("%")) {
            summary = formatPercent(summary);
        }
        return summary;
    }

    /**
     * Example: "50%" becomes "50%%". Only call this when the text contains '%', since lastIndexOf
     * would return -1 and substring would throw.
     */
    private String formatPercent(String summary) {
        // Doubles the last '%' on API levels above 10
        if (Build.VERSION.SDK_INT > 10) {
            summary = summary.substring(0, summary.lastIndexOf("%")) + "%" + summary.substring(summary.lastIndexOf("%"), summary.length());
        }
        return summary;
    }

    /**
     * The two bandwidth lists report the stored number, default "0", so a custom typed value shows
     * as itself. Other lists report the selected entry's display label, not its value.
     */
    private String getPreferenceValue(Preference preference) {
        if (preference.getKey().equals("global_max_download_view"))
            return MainActivity.getPrefs(getActivity()).getString("global_max_download", "0");
        if (preference.getKey().equals("global_max_upload_view"))
            return MainActivity.getPrefs(getActivity()).getString("global_max_upload", "0");
        if (preference instanceof ListPreference) {
            return (String) ((ListPreference) preference).getEntry();
        } else if (preference instanceof EditTextPreference) {
            return ((EditTextPreference) preference).getText();
        }
        return null;
    }


    /**
     * Defaults to true, so sound and vibration stay enabled until notifications are turned off.
     */
    private void updateDownloadCompleteEnabled(SharedPreferences sharedPreferences) {
        boolean downloadCompleteEnabled = sharedPreferences.getBoolean("download_complete_notification", true);
        CheckBoxPreference downloadCompleteSound = (CheckBoxPreference) findPreference("download_complete_sound");
        CheckBoxPreference downloadCompleteVibration = (CheckBoxPreference) findPreference("download_complete_vibration");
        downloadCompleteSound.setEnabled(downloadCompleteEnabled);
        downloadCompleteVibration.setEnabled(downloadCompleteEnabled);
    }

    /**
     * The battery-level list is disabled while "powerOnly" is true, which defaults to false.
     */
    private void updateBatteryEnabled(SharedPreferences sharedPreferences) {
        boolean value = sharedPreferences.getBoolean("powerOnly", false);
        ListPreference listPreference = (ListPreference) findPreference("batteryLevel");
        listPreference.setEnabled(!value);
    }


    /**
     * Handles clicks on default_folder and the pro-gated screens. It always returns true so the
     * click counts as handled. It relies on the host being SettingsActivity.
     */
    Preference.OnPreferenceClickListener settingsClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.i("preference", "service got settings changed!!: ");
            if (preference == defaultFolderPref) {
                // The click has already opened the text dialog; it is closed and replaced by a
                // FileDialogFragment. The fragment is started at the current path and gets
                // "def_fold" set to true.
                defaultFolderPref.getDialog().cancel();
                String path = defaultFolderPref.getText();
                FileDialogFragment dialog = new FileDialogFragment();
                Bundle args = new Bundle();
                args.putString("action", getResources().getString(R.string.select_default_folder).toString());
                args.putString("path", path);
                args.putBoolean("def_fold", true);
                dialog.setArguments(args);
                dialog.show(((SettingsActivity) getActivity()).getSupportFragmentManager(),
                        "FileDialogFragment");
            }
            // Each gated entry closes the screen or dialog its click opened, and then the no-pro
            // dialog is shown once.
            boolean showDialog = false;
            if (preference == advancedPreferences) {
                advancedPreferences.getDialog().cancel();
                showDialog = true;
            }
            if (preference == batteryLevel) {
                batteryLevel.getDialog().cancel();
                showDialog = true;
            }
            if (preference == proxyPreferences) {
                proxyPreferences.getDialog().cancel();
                showDialog = true;
            }
            if (preference == protocolEncryption) {
                protocolEncryption.getDialog().cancel();
                showDialog = true;
            }
            if (showDialog) {
                SettingsActivity.showNoProDialog(getActivity());
            }
            return true;
        }
    };

    /**
     * setText persists the path under "default_folder"; the summary is refreshed directly as well.
     */
    public void onPathSelected(String path) {
        defaultFolderPref.setText(path);
        defaultFolderPref.setSummary(defaultFolderPref.getText());
    }

    /**
     * Links one list preference to a separately stored key, prefKey. onPreferenceChange always
     * returns false, so the framework never saves the list value itself; saveValue sets it
     * explicitly.
     */
    class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {

        String prefKey;
        ListPreference listPreference;
        String title;

        ValueValidator validator;

        public PreferenceChangeHandler(ListPreference listPreference, String prefKey, String title, ValueValidator validator) {
            this.listPreference = listPreference;
            this.prefKey = prefKey;
            this.title = title;
            this.validator = validator;
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            // "-1" means a custom value. The method returns false at once and saving happens later
            // in onPositive, if at all. Cancel or empty input saves nothing, so the list keeps its
            // old value.
            if (preference == listPreference && newValue.equals("-1")) {
                final EditText editText = new EditText(getActivity());
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                new MaterialDialog.Builder(getActivity())
                        .title(title)
                        .customView(editText, false)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                String value = editText.getText().toString();
                                if (value == null || value.equals(""))
                                    return;
                                // Uses SettingsActivity's parser on the typed text, and the int
                                // result is turned back into a string for storage.
                                int valid = ((SettingsActivity) getActivity()).parseBoundedInt(value, 6, 0, 999999, 0);

                                String strValue = String.valueOf(valid);
                                // If the number equals one of the list's values, the list selects
                                // it; otherwise the list stays on "-1" while prefKey holds the
                                // number. For example, 100 is stored under prefKey with the list
                                // on "-1" when the array has no "100".
                                if (validator.isValid(strValue))
                                    saveValue(strValue, strValue, preference.getKey());
                                else
                                    saveValue(strValue, (String) newValue, preference.getKey());
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.cancel();
                            }
                        })
                        .show();

                return false;
            }
            // A normal choice is stored unchanged both under prefKey and as the list value.
            saveValue((String) newValue, (String) newValue, preference.getKey());
            return false;
        }

        private void saveValue(String value, String listValue, String key) {
            // prefKey is committed before setValue persists the list key and fires
            // preferenceListener. That way updateSummary already reads the new number; the
            // explicit setSummary then sets the final text.
            MainActivity.getPrefs(getActivity()).edit().putString(prefKey, value).commit();
            listPreference.setValue(listValue);
            listPreference.setSummary(formatSummary(value, key));
        }
    }


    /**
     * Checks for an exact string match against a resource array, re-read on every call. An empty
     * array accepts nothing.
     */
    class ArrayValidator implements ValueValidator {
        int arrayResId;

        public ArrayValidator(int arrayResId) {
            this.arrayResId = arrayResId;
        }

        @Override
        public boolean isValid(String value) {
            String[] array = getResources().getStringArray(arrayResId);

            for (String v : array) {
                if (value.equals(v))
                    return true;
            }
            return false;
        }

    }
}
