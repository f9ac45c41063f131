package com.torlatra.torrent;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.torrent.ClientService.ClientConnection;
import com.torlatra.torrent.clientservice.ClientService2;
import com.torlatra.torrent.clientservice.TorrentServiceClient;
import com.torlatra.torrent.prefs.SettingsKtKt;
import com.torlatra.torrent.screen.main.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The main screen of the oldest versions, with the members that their tabs, lists and listeners
 * use: the engine's downloads in a list (TorrentListAdapter), whose selection mode shows a bar
 * that pauses or resumes the selected ones; and one download's summary, trackers and files as
 * tabs, each tab an activity of its own that reaches the engine through this screen's connection.
 * The back button closes the tabs. The older lists (DownloadsListActivity, CompleteListActivity)
 * show the same downloads, unfinished and finished, through a DownloadInfoAdapter each, with a
 * toolbar that acts on their checked downloads or, in single mode (while tabs are shown), on the
 * download of the tabs.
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
	private static DownloadInfoAdapter downloadsAdapter;
	private static DownloadInfoAdapter completeAdapter;
	private final Descriptor descriptor = new Descriptor();
	public boolean singleMode;
	/**
	 * Set by the older settings screen (PreferenceView) when a setting changed, and when the theme or
	 * language changed; it applies them through applyPendingChanges and restart when it is left.
	 */
	public boolean pendingChanges;
	public boolean pendingRestart;

	/**
	 * Keeps a short magnet link that requestShortLink made (arg1 the download id, obj the link),
	 * where the share menu of the details screen reads it.
	 */
	final Handler shortLinkHandler = new Handler(Looper.getMainLooper(), message -> {
		MainActivity.getCommonPrefs(this).edit().putString(message.arg1 + "_shortLink", (String) message.obj).apply();
		return true;
	});

	/**
	 * The download whose tabs are shown (torrentId, 0 while none) and the view above them, with its
	 * state icon (null while none).
	 */
	public static class Descriptor {
		public View view;
		public int torrentId;
	}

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
		downloadsAdapter = new DownloadInfoAdapter(this, R.layout.download_info_item, new ArrayList());
		completeAdapter = new DownloadInfoAdapter(this, R.layout.download_info_item, new ArrayList());
		clientService.watchDownloads(downloads -> {
			listAdapter.setDownloads(downloads);
			showInList(downloadsAdapter, downloads, false);
			showInList(completeAdapter, downloads, true);
		});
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
		singleMode = true;
		descriptor.torrentId = info.getTorrentId();
		descriptor.view = findViewById(R.id.descriptor);
		updateActionButtons();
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
		singleMode = false;
		descriptor.torrentId = 0;
		descriptor.view = null;
		updateActionButtons();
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

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public static DownloadInfoAdapter getDownloadsAdapter() {
		return downloadsAdapter;
	}

	public static DownloadInfoAdapter getCompleteAdapter() {
		return completeAdapter;
	}

	/**
	 * Shows the engine's unfinished or finished downloads in a list; each keeps its check and its
	 * place in the list's queue, and a new one joins the queue's end.
	 */
	private static void showInList(DownloadInfoAdapter adapter, List<DownloadInfo> list, boolean complete) {
		List<DownloadInfo> shown = new ArrayList<DownloadInfo>();
		for (DownloadInfo fresh : list) {
			if (fresh.isComplete() != complete) {
				continue;
			}
			DownloadInfo old = adapter.getById(fresh.getTorrentId());
			fresh.setQueuePosition(old != null ? old.getQueuePosition() : adapter.getCount() + shown.size());
			if (old != null) {
				fresh.setSelected(old.isSelected());
			}
			shown.add(fresh);
		}
		adapter.setNotifyOnChange(false);
		adapter.clear();
		adapter.addAll(shown);
		adapter.sortItems();
	}

	/**
	 * The lists' downloads changed: their toolbars show what they can do with the checked ones.
	 */
	void onDownloadsChanged() {
		updateActionButtons();
	}

	/**
	 * A check changed in a list: this screen's list shows it too, and the selection bar counts it.
	 */
	void onCheckedChanged() {
		listAdapter.notifyDataSetChanged();
		updateToolbar();
	}

	void updateActionButtons() {
		for (DownloadInfoAdapter adapter : new DownloadInfoAdapter[] { downloadsAdapter, completeAdapter }) {
			if (adapter != null && adapter.toolbar != null) {
				adapter.toolbar.updateButtons();
			}
		}
	}

	void startDownload(int id) {
		client.sendCommand(5, new int[] { id });
	}

	void stopDownload(int id) {
		client.sendCommand(4, new int[] { id });
	}

	void startSelected(DownloadInfoAdapter adapter) {
		client.sendCommand(5, adapter.getCheckedIds());
	}

	void stopSelected(DownloadInfoAdapter adapter) {
		client.sendCommand(4, adapter.getCheckedIds());
	}

	/**
	 * A delete confirmation whose box sets whether the files go too.
	 */
	static AlertDialog.Builder createConfirmDialog(Context context, ConfirmOption option) {
		CheckBox deleteFiles = new CheckBox(context);
		deleteFiles.setText(R.string.delete_with_files);
		deleteFiles.setChecked(option.deleteFiles);
		deleteFiles.setOnCheckedChangeListener((box, checked) -> option.deleteFiles = checked);
		return new AlertDialog.Builder(context).setMessage(R.string.delete_confirm).setView(deleteFiles)
				.setNegativeButton(android.R.string.cancel, null);
	}

	/**
	 * Asks mgnet.me, in the background, for a short link to the magnet link, and hands it to the
	 * handler with the download id; nothing when there is no magnet link or no answer.
	 */
	static void requestShortLink(int id, String magnetUri, Handler handler) {
		if (magnetUri == null) {
			return;
		}
		new Thread(() -> {
			String request = new Uri.Builder().scheme("http").authority("mgnet.me").appendPath("api").appendPath("create")
					.appendQueryParameter("m", magnetUri).appendQueryParameter("format", "text").build().toString();
			try (InputStream in = new URL(request).openStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				if (body.hasNext()) {
					handler.obtainMessage(0, id, 0, body.next().trim()).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * Hands the stored speed, download and connection limits and the power and Wi-Fi rules to the
	 * engine, as the settings screen of the program does for each change.
	 */
	public void applyPendingChanges() {
		SharedPreferences prefs = MainActivity.getPrefs(this);
		ClientService2 engine = new ClientService2(this);
		engine.connect();
		engine.setBooleanOption(1, prefs.getBoolean("powerOnly", false));
		engine.setBooleanOption(6, prefs.getBoolean("wifiOnly", false));
		engine.setIntOption(9, Integer.parseInt(prefs.getString("maxConnectionsPerDownlaod", "64")));
		engine.setIntOption(13, Integer.parseInt(prefs.getString("global_max_download", "0")));
		engine.setIntOption(14, Integer.parseInt(prefs.getString("global_max_upload", "0")));
		engine.setIntOption(27, Integer.parseInt(prefs.getString("max_downloads", "3")));
		engine.disconnect();
		pendingChanges = false;
	}

	/**
	 * Builds this screen again, under a new theme or language.
	 */
	public void restart() {
		pendingRestart = false;
		recreate();
	}

	/**
	 * After an addition the add screen asks for the list of unfinished (1) or finished (2)
	 * downloads; this screen's list holds both, so the details over it are closed.
	 */
	public void showTab(int tab) {
		if (isTabbed()) {
			closeDetails();
		}
	}

	private static NotificationAdapter notificationAdapter;

	/**
	 * The notification strip of the downloads list, made on first use; it follows the engine's
	 * state from then on.
	 */
	static NotificationAdapter getNotificationAdapter() {
		if (notificationAdapter == null) {
			notificationAdapter = new NotificationAdapter(mainActivity.getApplicationContext());
		}
		return notificationAdapter;
	}

	/**
	 * Runs a notification's action: 1 resumes the downloads that the user paused, as the
	 * program's resume-all does.
	 */
	void handleNotification(int action) {
		if (action == 1) {
			org.koin.java.KoinJavaComponent.get(com.torlatra.torrent.add.TorrentManager.class).onResumeAll();
		}
	}

	/**
	 * The request code of the add screen of these versions (AddDownloadView).
	 */
	public static final int addDownloadResultCode = 404;

	/**
	 * The list (unfinished or finished) that shows the download, or null when none does.
	 */
	public DownloadInfoAdapter findAdapter(DownloadInfo info) {
		if (downloadsAdapter != null && downloadsAdapter.containsId(info.getTorrentId()))
			return downloadsAdapter;
		return completeAdapter != null && completeAdapter.containsId(info.getTorrentId()) ? completeAdapter : null;
	}

	/**
	 * Selects a download just added in the list of unfinished downloads.
	 */
	public void onDownloadAdded(int id) {
		downloadsAdapter.setSelectedId(id);
	}
}
