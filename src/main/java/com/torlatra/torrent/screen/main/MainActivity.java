package com.torlatra.torrent.screen.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.R;
import com.torlatra.torrent.clientservice.TorrentServiceClient;
import com.torlatra.torrent.prefs.ProgressPrefsKtKt;
import com.torlatra.torrent.prefs.UiStateKt;
import com.torlatra.torrent.screen.AdvertisementActivity;
import com.torlatra.torrent.screen.downloaddetails.DownloadDetailsActivity;

/**
 * The main screen of the older screens: the list of the engine's downloads (TorrentListFragment
 * over the shared list adapter), dark or light by the theme preference ("themeChange").
 */
public class MainActivity extends AdvertisementActivity {
    public static MainActivity instance;
    public static int themeType;
    public static final int addTorrentRequestCode = 1;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private static TorrentListAdapter listAdapter;

    public TorrentServiceClient clientService;
    /**
     * Set when a .torrent file or link opened this screen; the add screen clears it once it has
     * taken the file or link.
     */
    public boolean openedFromIntent;

    /**
     * Whether the user chose to delete a download's files with it.
     */
    public static class DeleteChoice {
        public boolean checked;

        public DeleteChoice(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * The delete question with its "also delete downloaded files" box, which keeps choice up to
     * date; files in the app's own folder (isAllFiles) are named as such. The caller adds the
     * positive button.
     */
    public static AlertDialog.Builder buildDeleteDialog(Activity activity, final DeleteChoice choice, boolean isAllFiles) {
        CheckBox box = new CheckBox(activity);
        box.setText(R.string.also_delete_downloaded_files);
        box.setChecked(choice.checked);
        box.setOnCheckedChangeListener((view, isChecked) -> choice.checked = isChecked);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_torrent)
                .setView(box)
                .setNegativeButton(R.string.cancel, null);
        if (isAllFiles) {
            builder.setMessage(R.string.delete_app_folder_files);
        }
        return builder;
    }

    /**
     * The engine's service stops for good only on an exit the user asked for; a start from the
     * add screen clears that.
     */
    public static void setForceExit(Context context, boolean forceExit) {
        UiStateKt.setForceExit(forceExit);
    }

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
        openedFromIntent = getIntent().getData() != null;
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
     * Takes a deleted download off the list; the engine deletes it (and its files, when
     * deleteFiles) on the client's command.
     */
    public void deleteDownload(int id, boolean deleteFiles) {
        getListAdapter().removeDownload(id);
    }

    /**
     * Forgets what was kept for the deleted download (its values in the per-download
     * preferences, such as its short link).
     */
    public void onDownloadDeleted(int id) {
        SharedPreferences prefs = getCommonPrefs(this);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(id + "_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Opens the details screen of a download on its first tab.
     */
    public void openDownloadActivity(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        Intent intent = new Intent(this, DownloadDetailsActivity.class);
        intent.putExtra("download_info", downloadInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_animation);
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
