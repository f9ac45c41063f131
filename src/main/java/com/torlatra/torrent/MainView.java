package com.torlatra.torrent;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.ClientService.ClientConnection;
import com.torlatra.torrent.prefs.SettingsKtKt;

/**
 * The main screen of the oldest versions, with the members that their tabs and listeners use: it
 * shows one download's summary, trackers and files as tabs, each tab an activity of its own that
 * reaches the engine through this screen's connection; the back button closes the tabs.
 */
public class MainView extends TabActivity {
	/**
	 * The running main screen, under the names that the two generations use; null when none runs.
	 */
	public static MainView instance;
	public static MainView mainActivity;

	public ClientConnection clientService;
	public View backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = mainActivity = this;
		setContentView(R.layout.main_view);
		clientService = new ClientConnection();
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(v -> closeDetails());
	}

	@Override
	protected void onDestroy() {
		clientService.disconnect();
		if (instance == this) {
			instance = mainActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * True while a download's tabs are shown.
	 */
	public boolean isTabbed() {
		return getTabHost().getTabWidget().getTabCount() > 0;
	}

	/**
	 * Shows the tabs of a download; with firstTab they open on its summary, else on the tab that
	 * was open. A tab already created gets the new download through onNewIntent.
	 */
	public void showDetails(DownloadInfo info, boolean firstTab) {
		TabHost tabs = getTabHost();
		int current = Math.max(0, tabs.getCurrentTab());
		tabs.setCurrentTab(0);
		tabs.clearAllTabs();
		addTab("summary", R.string.tab_summary, new Intent(this, SummaryTabActivity.class).putExtra("downloadInfo", info));
		addTab("trackers", R.string.tab_trackers, new Intent(this, TrackersListActivity.class).putExtra("downloadId", info.getTorrentId()));
		addTab("files", R.string.tab_files, new Intent(this, FilesListActivity.class).putExtra("files", info.getFileStack())
				.putExtra("isSelecting", false).putExtra("destinationFolder", info.getFullPath()));
		tabs.setCurrentTab(firstTab ? 0 : current);
		backButton.setVisibility(View.VISIBLE);
	}

	private void addTab(String tag, int title, Intent content) {
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec(tag).setIndicator(getString(title)).setContent(content));
	}

	private void closeDetails() {
		getTabHost().setCurrentTab(0);
		getTabHost().clearAllTabs();
		backButton.setVisibility(View.GONE);
	}

	/**
	 * The global download limit of the settings in bytes per second; 0 when there is none.
	 */
	public static long getDownloadLimit() {
		return SettingsKtKt.getDownload() * 1024L;
	}
}
