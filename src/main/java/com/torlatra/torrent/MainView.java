package com.torlatra.torrent;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.ClientService.ClientConnection;
import com.torlatra.torrent.clientservice.TorrentServiceClient;
import com.torlatra.torrent.prefs.SettingsKtKt;
import com.torlatra.torrent.screen.main.MainActivity;

import java.util.Arrays;

/**
 * The main screen of the oldest versions, with the members that their tabs, lists and listeners
 * use: the engine's downloads in a list (TorrentListAdapter), whose selection mode shows a bar
 * that pauses or resumes the selected ones; and one download's summary, trackers and files as
 * tabs, each tab an activity of its own that reaches the engine through this screen's connection.
 * The back button closes the tabs.
 */
public class MainView extends TabActivity {
	/**
	 * The running main screen, under the names that the two generations use; null when none runs.
	 */
	public static MainView instance;
	public static MainView mainActivity;

	public ClientConnection clientService;
	public TorrentServiceClient client;
	public View backButton;
	private final TorrentListAdapter listAdapter = new TorrentListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = mainActivity = this;
		setContentView(R.layout.main_view);
		clientService = new ClientConnection();
		client = new TorrentServiceClient(getApplicationContext(), (MainActivity) null);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(v -> closeDetails());
		RecyclerView list = (RecyclerView) findViewById(R.id.downloads_list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(listAdapter);
		findViewById(R.id.pause_selected).setOnClickListener(v -> sendToSelected(4));
		findViewById(R.id.resume_selected).setOnClickListener(v -> sendToSelected(5));
		clientService.watchDownloads(listAdapter::setDownloads);
	}

	@Override
	protected void onStart() {
		super.onStart();
		client.bind();
	}

	@Override
	protected void onStop() {
		client.unbind();
		super.onStop();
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
		findViewById(R.id.downloads_list).setVisibility(View.GONE);
	}

	private void addTab(String tag, int title, Intent content) {
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec(tag).setIndicator(getString(title)).setContent(content));
	}

	private void closeDetails() {
		getTabHost().setCurrentTab(0);
		getTabHost().clearAllTabs();
		backButton.setVisibility(View.GONE);
		findViewById(R.id.downloads_list).setVisibility(View.VISIBLE);
	}

	/**
	 * The list's header switches selection mode; leaving it clears the selection.
	 */
	void onHeaderClicked() {
		boolean selecting = !listAdapter.selectionMode;
		clearSelection();
		listAdapter.selectionMode = selecting;
		listAdapter.notifyDataSetChanged();
		updateToolbar();
	}

	void clearSelection() {
		for (DownloadInfo download : listAdapter.getDownloads()) {
			download.setSelected(false);
		}
		listAdapter.selectionMode = false;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the selection bar, with the count of selected downloads, in selection mode only.
	 */
	void updateToolbar() {
		findViewById(R.id.selection_bar).setVisibility(listAdapter.selectionMode ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.selected_count)).setText(getString(R.string.selected_count, selectedIds().length));
	}

	private int[] selectedIds() {
		int count = 0;
		int[] ids = new int[listAdapter.getDownloads().size()];
		for (DownloadInfo download : listAdapter.getDownloads()) {
			if (download.isSelected()) {
				ids[count++] = download.getTorrentId();
			}
		}
		return Arrays.copyOf(ids, count);
	}

	/**
	 * Pauses (4) or resumes (5) the selected downloads, then leaves selection mode.
	 */
	private void sendToSelected(int command) {
		client.sendCommand(command, selectedIds());
		clearSelection();
		updateToolbar();
	}

	/**
	 * The global download limit of the settings in bytes per second; 0 when there is none.
	 */
	public static long getDownloadLimit() {
		return SettingsKtKt.getDownload() * 1024L;
	}
}
