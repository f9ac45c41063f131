package com.torlatra.torrent.screen.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.TorrentServiceClient;
import com.torlatra.torrent.prefs.ProgressPrefsKtKt;
import com.torlatra.torrent.prefs.UiStateKt;
import com.torlatra.torrent.screen.AdvertisementActivity;

/**
 * The main screen of the older screens: the list of the engine's downloads (TorrentListFragment
 * over the shared list adapter), dark or light by the theme preference ("themeChange").
 */
public class MainActivity extends AdvertisementActivity {
    public static MainActivity instance;
    public static int themeType;

    private static TorrentListAdapter listAdapter;

    public TorrentServiceClient clientService;

    /**
     * The program's preferences, which its settings screens edit too.
     */
    public static SharedPreferences getPrefs(Context context) {
        return UiStateKt.getPreferences();
    }

    /**
     * The per-download values, kept apart from the settings.
     */
    public static SharedPreferences getCommonPrefs(Context context) {
        return ProgressPrefsKtKt.getCommonPreferences();
    }

    public static synchronized TorrentListAdapter getListAdapter() {
        if (listAdapter == null)
            listAdapter = new TorrentListAdapter();
        return listAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeType = Integer.parseInt(getPrefs(this).getString("themeChange", "0"));
        setTheme(themeType == 1 ? R.style.Theme_aTorrent_Dark : R.style.Theme_aTorrent_Light);
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        clientService = new TorrentServiceClient(getApplicationContext(), this);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new TorrentListFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        clientService.bind();
    }

    @Override
    protected void onStop() {
        clientService.unbind();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * The text of the clipboard's first item, or null when it holds no text.
     */
    public String readClipboard() {
        ClipData clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }
}
