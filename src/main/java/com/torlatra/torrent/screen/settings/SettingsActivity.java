/*
 * Runs the settings screen: it shows a settings fragment and reacts to each preference change by
 * checking the new value, writing it back to MainActivity's preference store and, for most keys,
 * passing it to a ClientService2 as a numbered boolean or int option or as a Message. The change
 * listener is built in onCreate but is attached only between onStart and onStop, while the service
 * is connected, so edits made while the screen is stopped are not handled here. Numbers go through
 * parseBoundedInt and hosts through HostCheckKt.isValidHost; a rejected value is replaced by a
 * default or cleared, with a toast. Changes to proxy and encryption keys are stored and raise the
 * public proxyChanged and encryptionChanged flags instead of reaching the service. Picking theme 1
 * without pro resets the choice and opens the dialog from showNoProDialog.
 */
package com.torlatra.torrent.screen.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torlatra.torrent.App;
import com.torlatra.torrent.R;
import com.torlatra.torrent.ads.AdHelper;
import com.torlatra.torrent.clientservice.ClientService2;
import com.torlatra.torrent.dialog.file.FileDialogFragment;
import com.torlatra.torrent.proxy.HostCheckKt;
import com.torlatra.torrent.c.f.state.PauseReason;
import com.torlatra.torrent.screen.AdvertisementActivity;
import com.torlatra.torrent.screen.main.MainActivity;

import java.util.ArrayList;

/**
 * Implements FileSelectListener so a path chosen in a file dialog arrives here and is handed on to
 * the settings fragment.
 */
public class SettingsActivity extends AdvertisementActivity implements FileDialogFragment.FileSelectListener {

    /**
     * Holds the fragment in the settings frame; onPathSelected and the listener's findPreference
     * calls read it.
     */
    SettingsFragment settingsFragment;
    /**
     * Set to true by any proxy key change; nothing in this class sets it back to false.
     */
    public boolean proxyChanged = false;
    /**
     * Set to true by a change to any of the four encryption keys; like proxyChanged, it stays true
     * for the life of this instance.
     */
    public boolean encryptionChanged = false;

    public SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation is requested before super.onCreate and the layout are set, and only when
        // the resource flag is true for this configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(R.string.menu_item_settings);

        // After a restore the fragment manager has already re-added the fragment, so it is looked
        // up rather than created again, which would stack a second copy in the frame.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(R.id.settings_fragment_frame, settingsFragment).commit();
        } else {
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.settings_fragment_frame);
        }

        // The service is only constructed here; onStart connects it and onStop disconnects it.
        clientService = new ClientService2(this);

        // Each branch reads the key with the same default it uses elsewhere, normalises the value,
        // commits it back to MainActivity.getPrefs, and may forward it. When the value written
        // back differs, as when a port is replaced by its default, that commit fires this listener
        // again for the same key, and the second pass finds a value that is already in range.
        settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Log.i("preference", "service got settings changed!!: " + key);

                // Turning the restriction off also clears the matching pause reason in
                // MainActivity's service status, since that reason no longer holds; the guard
                // skips this when MainActivity or its service is absent.
                if (key.equals("wifiOnly")) {
                    boolean wifi = sharedPreferences.getBoolean(key, false);
                    saveBooleanPreference(key, wifi);
                    Log.i("preference", "wifi changed: " + wifi);
                    // The option number is passed to the service as it stands; each key has its
                    // own fixed number.
                    clientService.setBooleanOption(6, wifi);
                    if (!wifi && MainActivity.instance != null && MainActivity.instance.clientService != null) {
                        MainActivity.instance.clientService.getStatus().getPauseReasons().remove(PauseReason.NO_WIFI_CONNECTION);
                    }
                } else if (key.equals("powerOnly")) {
                    boolean power = sharedPreferences.getBoolean(key, false);
                    saveBooleanPreference(key, power);
                    Log.i("preference", "power only changed: " + power);
                    clientService.setBooleanOption(1, power);
                    if (!power && MainActivity.instance != null && MainActivity.instance.clientService != null) {
                        MainActivity.instance.clientService.getStatus().getPauseReasons().remove(PauseReason.NO_EXTERNAL_POWER);
                    }
                } else if (key.equals("shutdownWhenCompleted")) {
                    boolean shutdownWhenCompleted = sharedPreferences.getBoolean("shutdownWhenCompleted", false);
                    saveBooleanPreference(key, shutdownWhenCompleted);
                    Log.i("preference", "shutdownWhenCompleted: " +
                            shutdownWhenCompleted);
                    clientService.setBooleanOption(28, shutdownWhenCompleted);
                } else if (key.equals("maxConnectionsPerDownlaod")) {
                    // The value is parsed without bounds, so it must be digits only; the key is
                    // matched exactly as spelled here.
                    int conns = Integer.parseInt(sharedPreferences.getString(key, "64"));
                    saveStringPreference(key, String.valueOf(conns));
                    Log.i("preference", "max conns per download: " + conns);
                    clientService.setIntOption(9, conns);
                } else if (key.equals("delete_deselected_files")) {
                    // Only stored; no option or message is sent to the service for this key.
                    int delete_deselected_files = Integer.parseInt(sharedPreferences.getString(key, "2"));
                    saveStringPreference(key, String.valueOf(delete_deselected_files));
                    Log.i("preference", "delete deselected files: " + delete_deselected_files);
                } else if (key.equals("p2p_port")) {
                    String p2pPort_s = sharedPreferences.getString(key, "6881");
                    // Ports are limited to 1024..65535. For example "80" fails the minimum check,
                    // shows a toast and yields 6881, which is saved in place of 80.
                    int p2pPort_i = parseBoundedInt(p2pPort_s, 5, 1024, 65535, 6881);
                    saveStringPreference(key, String.valueOf(p2pPort_i));
                    Log.i("preference", "p2p port: " + p2pPort_i);
                    clientService.setIntOption(10, p2pPort_i);
                } else if (key.equals("dht_port")) {
                    String dhtPort_s = sharedPreferences.getString(key, "43133");
                    int dhtPort_i = parseBoundedInt(dhtPort_s, 5, 1024, 65535, 43133);
                    saveStringPreference(key, String.valueOf(dhtPort_i));
                    Log.i("preference", "dht port: " + dhtPort_i);
                    clientService.setIntOption(11, dhtPort_i);
                } else if (key.equals("udp_tracker_port")) {
                    String udpPort_s = sharedPreferences.getString(key, "43130");
                    int udpPort_i = parseBoundedInt(udpPort_s, 5, 1024, 65535, 43130);
                    saveStringPreference(key, String.valueOf(udpPort_i));
                    Log.i("preference", "udp tracker port: " + udpPort_i);
                    clientService.setIntOption(12, udpPort_i);
                } else if (key.equals("global_max_download")) {
                    String global_max_download_s = sharedPreferences.getString(key, "0");
                    // Rates allow up to six digits, 0..999999, and 0 is also the fallback;
                    // "1234567" has seven digits, so it gives a toast and becomes 0.
                    int global_max_download_i = parseBoundedInt(global_max_download_s, 6, 0, 999999, 0);
                    saveStringPreference(key, String.valueOf(global_max_download_i));
                    Log.i("preference", "global_max_download: " + global_max_download_i);
                    clientService.setIntOption(13, global_max_download_i);
                } else if (key.equals("global_max_upload")) {
                    String global_max_upload_s = sharedPreferences.getString(key, "0");
                    int global_max_upload_i = parseBoundedInt(global_max_upload_s, 6, 0, 999999, 0);
                    saveStringPreference(key, String.valueOf(global_max_upload_i));
                    Log.i("preference", "global_max_upload: " + global_max_upload_i);
                    clientService.setIntOption(14, global_max_upload_i);
                } else if (key.equals("default_folder")) {
                    // The fallback path is the external storage root plus "/Download". The value
                    // is only stored, not sent to the service.
                    String global_default_folger = sharedPreferences.getString(key, Environment
                            .getExternalStorageDirectory().getPath().toString() +
                            "/Download");
                    saveStringPreference(key, String.valueOf(global_default_folger));
                    Log.i("preference", "default_folder: " + global_default_folger);
                } else if (key.equals("autorun")) {
                    // Stored only; no service call follows.
                    boolean autorun = sharedPreferences.getBoolean(key, false);
                    saveBooleanPreference(key, autorun);
                    Log.i("preference", "autorun: " + autorun);
                } else if (key.equals("upnp")) {
                    boolean upnp = sharedPreferences.getBoolean(key, true);
                    saveBooleanPreference(key, upnp);
                    Log.i("preference", "upnp: " + upnp);
                    clientService.setBooleanOption(16, upnp);
                } else if (key.equals("natpmp")) {
                    boolean natpmp = sharedPreferences.getBoolean(key, true);
                    saveBooleanPreference(key, natpmp);
                    Log.i("preference", "natpmp: " + natpmp);
                    clientService.setBooleanOption(17, natpmp);
                } else if (key.equals("lsd")) {
                    boolean lsd = sharedPreferences.getBoolean(key, true);
                    saveBooleanPreference(key, lsd);
                    Log.i("preference", "lsd: " + lsd);
                    clientService.setBooleanOption(18, lsd);
                } else if (key.equals("themeChange")) {

                    // The theme is stored before the pro check, so the raw choice is written even
                    // when it is then reset.
                    int theme = Integer.parseInt(sharedPreferences.getString(key, "0"));
                    saveStringPreference(key, String.valueOf(theme));
                    if (!App.Companion.isPro()) {
                        if (theme == 1) {
                            ((ListPreference) getSettingsFragment().findPreference(key)).setValue("0");
                            showNoProDialog(SettingsActivity.this);
                        }
                        // For non-pro users every theme value returns here, so
                        // MainActivity.themeType changes only for pro users.
                        return;
                    }
                    MainActivity.themeType = theme;
                    Log.i("preference", "theme change: " + theme);
                } else if (key.equals("languageChange")) {
                    // The language is stored first so the recreated activities read the new value.
                    String language = sharedPreferences.getString(key, "default");
                    saveStringPreference(key, String.valueOf(language));
                    Log.i("preference", "languageChange: " + language);
                    if (MainActivity.instance != null) {
                        MainActivity.instance.recreate();
                    }
                    // recreate() does not end this call, so the Message below is still built and
                    // sent.
                    SettingsActivity.this.recreate();

                    // The message carries what=6 and arg1=19, with the language string in its data
                    // bundle under "language".
                    Message mes = Message.obtain(null, 6, 19, 0);
                    mes.getData().putString("language", language);
                    clientService.sendMessage(mes);
                } else if (key.equals("batteryLevel")) {
                    String batteryLevel = sharedPreferences.getString(key, "20");
                    saveStringPreference(key, String.valueOf(batteryLevel));
                    Log.i("preference", "min battery level change: " + batteryLevel);

                    // Same pattern with arg1=20; the battery level goes as the unparsed string
                    // from the preference.
                    Message mes = Message.obtain(null, 6, 20, 0);
                    mes.getData().putString("min_battery_level", batteryLevel);
                    clientService.sendMessage(mes);
                } else if (key.equals("proxy_types")) {
                    // Proxy keys are stored and flag proxyChanged; none of them is forwarded to
                    // the service here.
                    proxyChanged = true;
                    String proxyType = sharedPreferences.getString(key, "0");
                    saveStringPreference(key, String.valueOf(proxyType));
                    Log.i("preference", "proxy change (" + key + "): " + proxyType);
                } else if (key.equals("proxy_user")) {
                    proxyChanged = true;
                    String proxyLogin = sharedPreferences.getString(key, "");
                    saveStringPreference(key, String.valueOf(proxyLogin));
                    Log.i("preference", "proxy change (" + key + "): " + proxyLogin);
                } else if (key.equals("proxy_pass")) {
                    proxyChanged = true;
                    String proxyPass = sharedPreferences.getString(key, "");
                    saveStringPreference(key, String.valueOf(proxyPass));
                    // This branch logs only the key, not the password value.
                    Log.i("preference", "proxy change (" + key + ")");
                } else if (key.equals("proxy_port")) {
                    proxyChanged = true;
                    String proxyPort = sharedPreferences.getString(key, "3128");
                    // The proxy port uses the same 1024..65535 limits with 3128 as the fallback.
                    int proxyPortInt = parseBoundedInt(proxyPort, 5, 1024, 65535, 3128);
                    saveStringPreference(key, String.valueOf(proxyPortInt));
                    Log.i("preference", "proxy change (" + key + "): " + proxyPortInt);
                } else if (key.equals("proxy_host")) {
                    proxyChanged = true;
                    String proxyHost = sharedPreferences.getString(key, "");
                    // An invalid host makes validateHostPreference clear the preference text and
                    // show a toast.
                    validateHostPreference(proxyHost, key);
                    // The key is read again so that a value just cleared by validation, rather
                    // than the rejected host, is what gets saved.
                    proxyHost = sharedPreferences.getString(key, "");
                    saveStringPreference(key, String.valueOf(proxyHost));
                    Log.i("preference", "proxy change (" + key + "): " + proxyHost);
                } else if (key.equals("download_complete_notification")) {
                    boolean notification = sharedPreferences.getBoolean(key, true);
                    saveBooleanPreference(key, notification);
                    Log.i("preference", "download_complete_notification: " +
                            notification);
                    clientService.setBooleanOption(23, notification);
                } else if (key.equals("download_complete_sound")) {
                    boolean sound = sharedPreferences.getBoolean(key, true);
                    saveBooleanPreference(key, sound);
                    Log.i("preference", "download_complete_sound: " +
                            sound);
                    clientService.setBooleanOption(24, sound);
                } else if (key.equals("download_complete_vibration")) {
                    boolean vibration = sharedPreferences.getBoolean(key, true);
                    saveBooleanPreference(key, vibration);
                    Log.i("preference", "download_complete_vibration: " +
                            vibration);
                    clientService.setBooleanOption(25, vibration);
                } else if (key.equals("in_enc_policy")) {
                    // The four encryption keys are stored as given and only raise
                    // encryptionChanged; no bounds check and no service call.
                    encryptionChanged = true;
                    String inEncPolicy = sharedPreferences.getString(key, "0");
                    saveStringPreference(key, inEncPolicy);
                    Log.i("preference", "in_enc_policy: " + inEncPolicy);
                } else if (key.equals("out_enc_policy")) {
                    encryptionChanged = true;
                    String outEncPolicy = sharedPreferences.getString(key, "0");
                    saveStringPreference(key, outEncPolicy);
                    Log.i("preference", "out_enc_policy: " + outEncPolicy);
                } else if (key.equals("allowed_enc_level")) {
                    encryptionChanged = true;
                    String allowedEncLevel = sharedPreferences.getString(key, "1");
                    saveStringPreference(key, allowedEncLevel);
                    Log.i("preference", "allowed_enc_level: " + allowedEncLevel);
                } else if (key.equals("prefer_rc4")) {
                    encryptionChanged = true;
                    boolean prefer_rc4 = sharedPreferences.getBoolean(key, true);
                    saveBooleanPreference(key, prefer_rc4);
                    Log.i("preference", "prefer_rc4: " + prefer_rc4);
                } else if (key.equals("max_downloads")) {
                    String max_downloads_s = sharedPreferences.getString(key, "3");
                    // Up to six digits, 0..999999, with 3 as the fallback for empty or rejected
                    // input.
                    int max_downloads_i = parseBoundedInt(max_downloads_s, 6, 0, 999999, 3);
                    saveStringPreference(key, String.valueOf(max_downloads_i));
                    Log.i("preference", "max_downloads: " + max_downloads_i);
                    clientService.setIntOption(27, max_downloads_i);
                } else if (key.equals("autotrackers")) {
                    String trackers_s = sharedPreferences.getString(key, "");
                    // Invalid tracker entries are dropped, and the edit field is set to the
                    // filtered list so the screen shows what was kept.
                    String registredTrackers = filterTrackers(trackers_s);
                    EditTextPreference trackersPref = (EditTextPreference) getSettingsFragment().findPreference(key);
                    if (trackersPref != null) {
                        trackersPref.setText(registredTrackers);
                    }
                    saveStringPreference(key, String.valueOf(registredTrackers));
                }
            }

            // commit() writes synchronously, so the value is stored before the listener returns.
            private void saveStringPreference(String key, String value) {
                SharedPreferences.Editor editor = MainActivity.getPrefs(SettingsActivity.this).edit();
                editor.putString(key, value);
                editor.commit();
            }

            // Boolean counterpart of saveStringPreference, writing to the same store.
            private void saveBooleanPreference(String key, boolean value) {
                SharedPreferences.Editor editor = MainActivity.getPrefs(SettingsActivity.this).edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
        };
    }

    private SharedPreferences.OnSharedPreferenceChangeListener settingsListener;
    private ClientService2 clientService;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button; the event still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so any activity can show it. Buy runs only when MainActivity.instance exists, since
     * the purchase is started on that activity.
     */
    public static void showNoProDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.dialog_noPro_title)
                .content(R.string.dialog_noPro_summary)
                .positiveText(R.string.menu_string_buy_pro)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (MainActivity.instance != null) {
                            AdHelper.getInstance().buyPro(MainActivity.instance);
                            // Only the settings screen is closed after starting the purchase; any
                            // other calling activity stays open.
                            if (activity instanceof SettingsActivity) {
                                activity.finish();
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel just dismisses the dialog; no preference is changed here.
                        dialog.cancel();
                    }

                }).show();
    }

    @Override
    public void onPathSelected(String path) {
        // The chosen path is passed straight to the fragment, which handles it.
        settingsFragment.onPathSelected(path);
    }

    // Returns the parsed value if it is within the limits; otherwise shows a toast and returns the default.
    int parseBoundedInt(String str, int maxDigitsCount, int minValue, int maxValue, int
            defaultValue) {
        // Null or empty input falls back quietly, with no toast.
        if (str == null || str.length() == 0) return defaultValue;
        // Length is checked before any parsing, so strings longer than the limit never reach
        // Integer.parseInt; with maxDigitsCount 5, "100000" gives the max toast and the default.
        if (str.length() > maxDigitsCount) {
            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.max_limited) + " " + maxValue, Toast
                    .LENGTH_SHORT).show();
        } else if (Integer.parseInt(str) < minValue) {
            Toast.makeText(SettingsActivity.this, getResources().getString(R.string
                    .min_limited) + " " + minValue, Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(str) > maxValue) {
            Toast.makeText(SettingsActivity
                    .this, getResources()
                    .getString(R.string.max_limited) + " " + maxValue, Toast
                    .LENGTH_SHORT).show();
        } else {
            // Only a string within both bounds reaches this line. Non-digit text such as "12a"
            // reaches Integer.parseInt, which throws NumberFormatException.
            return Integer.parseInt(str);
        }
        // Every toast branch falls through here, so the caller gets the default, not the rejected
        // number.
        return defaultValue;
    }

    /**
     * When the host fails HostCheckKt.isValidHost, the named preference is emptied and a toast is
     * shown; a valid host leaves everything unchanged.
     */
    public void validateHostPreference(String host, String preferenceName) {
        if (!HostCheckKt.isValidHost(host)) {
            EditTextPreference hostPref = (EditTextPreference) getSettingsFragment().findPreference(preferenceName);
            // No preference of that name means no clearing and no toast.
            if (hostPref == null) return;
            // Setting the text also persists the empty value, which can fire the change listener
            // again for this key.
            hostPref.setText("");
            Toast.makeText(this, getResources().getString(R.string.not_correct_hostname), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the valid hosts joined by single spaces, each followed by a space, or "" for empty
     * input. For example, if only "x" and "z" pass the host check, "x y\n\nz" gives "x z ".
     */
    protected String filterTrackers(String trackers_string) {
        String res = "";
        if (!trackers_string.equals("")) {
            // A run of any whitespace, newlines included, counts as one separator; leading
            // whitespace yields an empty first token, which is checked like the rest.
            String[] trackers_ar = trackers_string.split("((\\s)|(\\n))+");
            ArrayList<String> trackers_list = new ArrayList<String>();

            for (String tracker : trackers_ar) {
                if (HostCheckKt.isValidHost(tracker)) {
                    trackers_list.add(tracker);
                    Log.i("trackers_valide", "true " + tracker);
                } else {
                    Log.i("trackers_valide", "false " + tracker);
                }
            }
            // Each kept tracker gets a trailing space, so a non-empty result always ends with one.
            for (String str : trackers_list) {
                res += str + " ";
            }
        }
        return res;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is connected before the listener is registered, so the first forwarded
        // change has a connection to use.
        clientService.connect();
        MainActivity.getPrefs(this).registerOnSharedPreferenceChangeListener(settingsListener);
    }

    @Override
    protected void onStop() {
        // The listener is removed before disconnecting, so no change is forwarded to a
        // disconnected service.
        MainActivity.getPrefs(this).unregisterOnSharedPreferenceChangeListener(settingsListener);
        clientService.disconnect();
        super.onStop();
    }
}
