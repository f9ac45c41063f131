/*
 * Runs the long-lived Android background service that owns the torrent library session, restores
 * saved downloads from preferences and keeps them running or paused according to network, charger,
 * battery, storage and player-stop conditions. Bound clients exchange Messages with
 * ServiceHandler, which dispatches on what/arg1 codes to the inner DownloadManager, and replies,
 * progress and status go back through the registered client Messenger. A one-second timer pushes
 * progress, rebuilds the ongoing notification and periodically refreshes RSS feeds and the battery
 * state. Broadcast receivers update blocking flags and call refreshDownloadState, which pauses or
 * resumes the whole session only when the combined result of shouldPauseDownloads changes.
 */
package com.torlatra.torrent.ClientService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.code.dvsrc.ApiLevel;
import com.torlatra.atorrent.utils.DebugTrace;
import com.torlatra.atorrent.utils.FileOpener;
import com.torlatra.atorrent.utils.InfoHashCodec;
import com.torlatra.atorrent.utils.MagnetLink;
import com.torlatra.atorrent.utils.PreferenceReader;
import com.torlatra.atorrent.utils.RemainingTimeFormatter;
import com.torlatra.atorrent.utils.RssPreferences;
import com.torlatra.atorrent.utils.SizeFormatter;
import com.torlatra.atorrent.utils.TvpListener;
import com.torlatra.bitTorrent.BEncoding.BEncodingException;
import com.torlatra.bitTorrent.DownloadInfo;
import com.torlatra.bitTorrent.LibTorrent;
import com.torlatra.bitTorrent.P2P.PieceBitfield;
import com.torlatra.bitTorrent.RssItem;
import com.torlatra.bitTorrent.RssManager;
import com.torlatra.bitTorrent.StoredTorrent;
import com.torlatra.bitTorrent.TorrentSession;
import com.torlatra.torrent.MainView;
import com.torlatra.torrent.R;
import com.torlatra.torrent.StatusMessageBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements TvpListener so the player's stop and resume callbacks feed tvpStopped into the same
 * pause decision as the network, power and storage flags.
 */
public class TorrentService extends Service implements TvpListener {

	/**
	 * While true, DownloadManager.saveAll writes nothing, so neither onTaskRemoved nor
	 * releaseResources persist per-download state.
	 */
	public boolean suspended;
	/**
	 * Binder endpoint handed out by onBind; its handler runs on the looper of the thread that
	 * constructs the service, and the torrent-creation worker thread also posts its completion
	 * message here.
	 */
	final Messenger messenger = new Messenger(new ServiceHandler());
	/**
	 * Builder for the ongoing notification; the AtomicReference object itself is the lock that
	 * initNotification and updateNotification both take before touching the builder.
	 */
	AtomicReference<NotificationCompat.Builder> notificationBuilder = new AtomicReference<NotificationCompat.Builder>(
			null);
	/**
	 * Copy of the last peers-brief request (what 3); replyPeersBrief answers only while its arg1
	 * equals the torrent id being reported, and clears it when sending fails.
	 */
	AtomicReference<Message> peersReplyMessage = new AtomicReference<Message>();
	/**
	 * Reply Messenger of the main client, set by a metainfo request with arg1 0 and cleared by
	 * what 25 or by any failed send; null is what hasClient treats as no client.
	 */
	AtomicReference<Messenger> clientMessenger = new AtomicReference<Messenger>();
	/**
	 * Second client that watches one torrent; sendProgressUpdates sends it progress for watchedId
	 * each tick, and watchedId 0 means nothing is watched.
	 */
	AtomicReference<Messenger> watchClient = new AtomicReference<Messenger>();
	int watchedId = 0;
	/**
	 * Magnet entries created by a metainfo request and held until a proceed-or-abandon message
	 * (what 2) starts them through DownloadManager or stops them.
	 */
	ArrayList<StoredTorrent> magnetDownloads = new ArrayList<StoredTorrent>();
	/**
	 * DownloadInfo records for torrents being created; the creation-complete message (what 20)
	 * finds its record here by torrent id and removes it.
	 */
	ArrayList<DownloadInfo> createdTorrents = new ArrayList<DownloadInfo>();
	/**
	 * Ids whose download info could not be sent because no client was bound; a client registration
	 * sends each one still present and then clears the list.
	 */
	ArrayList<Integer> pendingMetaIds = new ArrayList<Integer>();
	/**
	 * RSS feed managers keyed by their own id; add, update and remove all synchronize on this
	 * array.
	 */
	SparseArray<RssManager> rssManagers = new SparseArray<RssManager>();
	/**
	 * Timer ticks since the last RSS refresh; the timer resets it and refreshes every feed once it
	 * passes 60.
	 */
	int tickCounter = 0;
	PowerManager powerManager;
	/**
	 * Both locks are held only while incomplete downloads are actually running; updateNotification
	 * acquires or releases them on every tick.
	 */
	PowerManager.WakeLock wakeLock;
	WifiManager.WifiLock wifiLock;
	boolean wifiConnected;
	boolean internetConnected;
	boolean powerConnected;
	boolean mediaMounted;
	/**
	 * Last sticky battery intent; updateBatteryLevel keeps the previous one when a fresh lookup
	 * returns null.
	 */
	Intent batteryIntent;
	float batteryPercent;
	/**
	 * Stays -1 unless onCreate or a settings message sets it; with -1 no percentage is below it,
	 * so batteryLow never turns on.
	 */
	int minBatteryPercent = -1;
	/**
	 * Ticks since the last battery check; see the timer in DownloadManager for the resulting
	 * interval.
	 */
	int batteryCheckTicks = 0;
	/**
	 * Mirrors the persisted is_download_complite setting; checkCompletion sets it and writes it
	 * once, the first time any download is found complete.
	 */
	boolean downloadComplete = false;
	/**
	 * Active count seen by the previous shouldStopService call, used to spot the moment the count
	 * drops to zero.
	 */
	int lastActiveCount = 0;
	boolean shutdownWhenCompleted = false;

	/**
	 * Parsed torrents offered to the client but not started yet, keyed by DownloadInfo torrent id;
	 * createDownloadInfo fills it and the what 2 handler consumes entries.
	 */
	private final HashMap<Integer, TorrentSession> pendingDownloads = new HashMap<Integer, TorrentSession>();
	/**
	 * Set at the end of DownloadManager.restore; a client registering before that gets no
	 * resumeAll, which restore then sends itself if a client is bound.
	 */
	public boolean restored = false;
	/**
	 * Each of these flags alone makes shouldPauseDownloads true, except batteryLow, which counts
	 * only while the powerOnly setting is off.
	 */
	boolean wifiBlocked = false;
	boolean powerBlocked = false;
	boolean tvpStopped = false;
	boolean batteryLow = false;
	public Message pendingMessage = null;
	
	/**
	 * Global limits handed to the library; buildSpeedText treats a download limit of 0 as no cap.
	 */
	private int downloadLimit;
	private int uploadLimit;
	private boolean upnpEnabled;
	private boolean natpmpEnabled;
	private boolean lsdEnabled;

	/**
	 * Created in onCreate; it is null before that, which updateNotification, allPaused and
	 * allComplete guard against.
	 */
	DownloadManager downloadManager;

	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind receives the same Messenger, so all clients' messages reach the one
		// ServiceHandler.
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("onStartCommand", "onStartCommand");
		// Asks the system to recreate the service after it is killed, without promising that
		// onStartCommand is called again.
		return Service.START_STICKY_COMPATIBILITY;
	}

	/**
	 * Registered once for the connect action and once for the disconnect action; any action other
	 * than connect counts as unplugged, then powerBlocked is recomputed with the current powerOnly
	 * setting.
	 */
	BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String todoAction = arg1.getAction();

			TorrentService.this.powerConnected = todoAction
					.equals(Intent.ACTION_POWER_CONNECTED);
			Log.i("power", "is connected: " + powerConnected);

			updatePowerBlock(MainView.getSettings(TorrentService.this).getBoolean(
					"powerOnly", false));
			refreshDownloadState();
		}
	};

	/**
	 * Handles mount, unmount and removal; only a change against mediaMounted triggers work, so
	 * repeated broadcasts for one state do not restore or clear downloads twice.
	 */
	BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("media",  intent.getAction());
			String todoAction = intent.getAction();
			boolean mediaState = todoAction
					.equals(Intent.ACTION_MEDIA_MOUNTED);
			if (mediaState != TorrentService.this.mediaMounted) {
				TorrentService.this.mediaMounted = mediaState;
				TorrentService.this.onMediaStateChanged();
				refreshDownloadState();
			}
		}
	};

	private boolean internetBlocked = false;
	/**
	 * Recomputes connectivity from the active network; with no active network internetConnected
	 * becomes false while wifiConnected and wifiBlocked keep their previous values.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean wasInternetConnected = TorrentService.this.internetConnected;

			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			boolean connected = network != null && network.isConnected();
			if (network != null) {
				Log.i("internet", "network: " + network + "; isaval: "
						+ network.isAvailable() + "isconn:"
						+ network.isConnected());
				boolean wifiOnly = MainView.getSettings(TorrentService.this)
						.getBoolean("wifiOnly", false);
				// With wifiOnly on, only a mobile network sets the block and any other type clears
				// it; with wifiOnly off, wifiBlocked is left unchanged here.
				if (wifiOnly) {
					if (network.getType() == ConnectivityManager.TYPE_MOBILE)
						TorrentService.this.wifiBlocked = true;
					else
						TorrentService.this.wifiBlocked = false;
				}
				if (network.getType() == ConnectivityManager.TYPE_WIFI) {
					TorrentService.this.wifiConnected = true;
				} else{
					TorrentService.this.wifiConnected = false;
				}
				Log.i("wifi", "ConnectivityManager.TYPE: " + network.getType());
				Log.i("wifi", "MainView.wifi: "
						+ MainView.getSettings(TorrentService.this).getBoolean("wifiOnly", false));

			}
			// internetBlocked is derived from this value by updateInternetBlock before the pause
			// decision is recomputed.
			TorrentService.this.internetConnected = connected;
			updateInternetBlock();
			refreshDownloadState();

		}
	};
	/**
	 * Inverse of mediaMounted, kept in step by onCreate and onMediaStateChanged.
	 */
	private boolean noMemoryCard = false;
	/**
	 * When true, onCreate returns before registering receivers or creating the manager, and
	 * releaseResources skips the matching teardown.
	 */
	private boolean forceExit = false;

	/* SETTINGS */
	private int maxConnections = 64;
	private boolean downloadCompleteNotification = true;
	private boolean downloadCompleteSound = true;
	private boolean completeVibration = true;
	/**
	 * Holds the last pause decision applied to the session, true meaning paused;
	 * refreshDownloadState compares against it so it acts only on changes.
	 */
	private boolean wasActive = false;
	/**
	 * Set by service command 11; together with shutdownWhenCompleted it lets shouldStopService
	 * stop the service when the last active download finishes.
	 */
	boolean stopOnIdle = false;

	/**
	 * The steps depend on each other in order: the locale before any getString, the locks and the
	 * manager before the first updateNotification, the library session before restoring, and the
	 * initial pause decision before entering the foreground.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences pref = MainView.getSettings(this);

		downloadComplete = pref.getBoolean("is_download_complite", false);

		// Applied first so every string fetched later, including the notification text, uses the
		// chosen locale.
		setLanguage(pref.getString("languageChange", "default"));

		forceExit = MainView.isForceExit(this);
		// Stopping here leaves the locks, receivers and manager unset; releaseResources checks
		// forceExit and the lock nulls so the later onDestroy does not touch them.
		if (forceExit) {
			Log.i("service", "start prevented: forceExit");
			stopSelf();
			return;
		}
		powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; it is created unheld and
		// only updateNotification acquires it.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"pm_tag");
		// WIFI_MODE_FULL_HIGH_PERF exists only from API level 12 (HONEYCOMB_MR1), so older devices
		// get WIFI_MODE_FULL.
		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? WifiManager.WIFI_MODE_FULL
						: WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wflock_tag");
		Log.i("service", "started");

		// These settings are stored as strings and parsed here, with 64 connections and 0 for both
		// limits as defaults.
		maxConnections = Integer.parseInt(pref.getString(
				"maxConnectionsPerDownlaod", "64"));
		this.downloadLimit = Integer.parseInt(pref.getString(
				"global_max_download", "0"));
		this.uploadLimit = Integer.parseInt(pref.getString(
				"global_max_upload", "0"));

		shutdownWhenCompleted = pref.getBoolean("shutdownWhenCompleted", false);

		// The manager must exist before initNotification, because updateNotification does nothing
		// without it; its constructor also starts the one-second timer.
		downloadManager = new DownloadManager();

		initNotification();
		Log.i("service", "2009");

		// Registers this service for the player stop and resume callbacks handled by onTvpStopped
		// and onTvpResumed.
		FileOpener.register(this, this);
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Initial connectivity is read synchronously so the first pause decision reflects the
		// current network rather than waiting for a broadcast.
		wifiConnected = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnected();
		Log.i("wifi", "initial state: " + wifiConnected);
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		internetConnected = network != null && network.isConnected();
		Log.i("internet", "initial state: " + internetConnected);
		if (network != null) {
			Log.i("internet", "network: " + network + "; isaval: "
					+ network.isAvailable() + "isconn:" + network.isConnected());
			boolean wifiOnly = MainView.getSettings(this).getBoolean("wifiOnly", false);
			// Same wifiOnly rule as in networkReceiver: only a mobile network blocks.
			if (wifiOnly)
				if (network.getType() == ConnectivityManager.TYPE_MOBILE)
					wifiBlocked = true;
				else
					wifiBlocked = false;
		}
		updateInternetBlock();
		Log.i("service", "2042");
		// registerReceiver with a null receiver registers nothing and returns the current sticky
		// battery intent.
		batteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		// EXTRA_PLUGGED is 0 on battery and nonzero for any kind of charger.
		powerConnected = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
				0) != 0;

		if (ApiLevel.isFroyoOrLater() || ApiLevel.isHoneycombOrLater()) {
			minBatteryPercent = Integer.parseInt(pref.getString("batteryLevel",
					"20"));
		}
		Log.w("battery", "min level " + minBatteryPercent);

		// Computes batteryLow; it may call refreshDownloadState, which works here because the
		// manager already exists.
		updateBatteryLevel();

		updatePowerBlock(pref.getBoolean("powerOnly", false));
		registerReceiver(powerReceiver, new IntentFilter(
				Intent.ACTION_POWER_CONNECTED));
		registerReceiver(powerReceiver, new IntentFilter(
				Intent.ACTION_POWER_DISCONNECTED));

		// Current storage state read once; later changes arrive through mediaReceiver.
		mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file URI, so without this data scheme the filter would match
		// none of them.
		intentFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, intentFilter);

		this.noMemoryCard = !mediaMounted;

		// The download map is still empty here, so startPending starts nothing; the call records
		// the first pause decision against wasActive.
		refreshDownloadState();

		Log.i("service", "2077");
		this.upnpEnabled = pref.getBoolean("upnp", true);
		this.natpmpEnabled = pref.getBoolean("natpmp", true);
		this.lsdEnabled = pref.getBoolean("lsd", true);

		this.downloadCompleteNotification = pref.getBoolean(
				"download_complete_notification", true);
		this.downloadCompleteSound = pref.getBoolean(
				"download_complete_sound", true);
		this.completeVibration = pref.getBoolean("download_complete_vibration",
				true);

		// Fallback label used when the package lookup fails; otherwise the application label plus
		// versionName is passed to SetSession.
		String appVersion = "aTorrent 2.0";
		try {
			appVersion = this.getPackageManager().getApplicationLabel(
					getPackageManager().getApplicationInfo(
							getPackageName(), 0))
					+ " " + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			Log.i("appVersion",appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The session is set up before downloads are restored further down.
		LibTorrent.instance.SetSession(54312, uploadLimit, downloadLimit, appVersion);

		if (ApiLevel.isFroyoOrLater() || ApiLevel.isHoneycombOrLater()) {

			// An empty proxy type skips proxy setup; with a non-empty login types 2 and 4 are
			// raised by one, so type 2 with a login becomes 3, and the proxy is applied only for
			// type 0 or when a host is given.
			String proxyType = pref.getString("proxy_types", "0");
			if (!proxyType.equals("")) {
				int type = Integer.parseInt(proxyType);

				String host = pref.getString("proxy_host", "");
				int port = Integer.parseInt(pref.getString("proxy_port", "3128"));
	
				String login = pref.getString("proxy_user", "");
				String password = pref.getString("proxy_pass", "");
	
				if ((type == 2 || type == 4) && !login.equals(""))
					type++;
	
				if (type == 0 || !host.equals("")) {
	
					LibTorrent.instance.SetProxy(type, host, port, login, password);
				}
			}
		}

		LibTorrent.instance.SetSessionOptions(this.lsdEnabled,
				this.upnpEnabled, this.natpmpEnabled);
		
		// Queue size and encryption options come from settings, with 3 downloads, policies 2 and
		// level 1 as defaults.
		int maxDownloads = Integer.parseInt(pref.getString("max_downloads", "3"));
		LibTorrent.instance.SetMaxDownloads(maxDownloads);
		
		int inEncPolicy = Integer.parseInt(pref.getString("in_enc_policy", "2"));
		int outEncPolicy = Integer.parseInt(pref.getString("out_enc_policy", "2"));
		int allowedEncLevel = Integer.parseInt(pref.getString("allowed_enc_level", "1"));
		boolean preferRc4 = pref.getBoolean("prefer_rc4", false);
		
		LibTorrent.instance.SetPESettings(inEncPolicy, outEncPolicy, allowedEncLevel, preferRc4);

		// Passing true runs the restore on a background timer thread while this thread waits two
		// seconds.
		if (mediaMounted) {
			restoreDownloads(true);
		}

		// Records the initial decision in wasActive, then applies it to the session and tells the
		// client whether the session is blocked.
		wasActive = shouldPauseDownloads();
		if (shouldPauseDownloads()) {
			downloadManager.pauseSession();
			downloadManager.sendSessionBlock(true);
		}else{
			 downloadManager.resumeSession();
			 downloadManager.sendSessionBlock(false);
		}

		// startForeground needs a built notification; the same id is updated by updateNotification
		// and cancelled in releaseResources, so the foreground notification is the one refreshed
		// every tick.
		updateNotification();
		startForeground(78428, notificationBuilder.get().build());
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// The service keeps running after the task is removed, so only the state is persisted
		// here; onDestroy does the full teardown.
		if (!this.forceExit) {
			downloadManager.saveAll();
			LibTorrent.instance.SaveSession();
		}
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {

		// Passes true so the ongoing notification is cancelled as part of teardown.
		releaseResources(true);

		super.onDestroy();
	}

	/**
	 * Receiver and manager teardown runs only when forceExit is false, because onCreate skipped
	 * that setup; locks are released whenever held, and stopForeground(false) leaves the
	 * notification unless it was cancelled above.
	 */
	private void releaseResources(boolean cancelNotification) {
		if (!this.forceExit) {
			// The timer is cancelled first so no further ticks are scheduled while state is saved
			// and receivers are removed.
			downloadManager.stopTimer();
			unregisterReceiver(powerReceiver);
			unregisterReceiver(networkReceiver);
			unregisterReceiver(mediaReceiver);
		
			FileOpener.unregister(this);
			
			downloadManager.saveAll();
			LibTorrent.instance.SaveSession();
	
			if (cancelNotification) {
				NotificationManager man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				man.cancel(78428);
			}
		}

		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();

		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
		stopForeground(false);
	}

	/**
	 * Sums the current rates of every download that is not stopped, in the units StoredTorrent
	 * returns.
	 */
	long getTotalSpeed(boolean download) {
		long result = 0L;
		result += downloadManager.sumSpeed(download);
		return result;
	}

	/**
	 * Reads powerOnly on each call; low battery counts only while that setting is off, e.g.
	 * powerOnly on with a charger connected and batteryLow true gives false.
	 */
	public boolean shouldPauseDownloads() {
		boolean powerSetting = MainView.getSettings(this).getBoolean("powerOnly", false);
		return powerBlocked || wifiBlocked || internetBlocked || noMemoryCard
				|| tvpStopped || (batteryLow && !powerSetting);
	}

	/**
	 * Posts one notification per finished torrent under its torrent id, so removal can cancel it
	 * by the same id; the torrent's state is saved first.
	 */
	private void showCompleteNotification(StoredTorrent dm) {
		if (dm == null) {
			return;
		}
		if (downloadCompleteNotification) {
			TorrentSession torrent = dm.getTorrent();
			if (torrent != null) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				downloadManager.saveState(dm);
				final String filename = torrent.toString();

				Context context = getApplicationContext();

				Intent notificationIntent = null;

				// A single-file torrent opens that file directly; the path is the save path
				// concatenated with the torrent name, with no separator added between them.
				if (dm.getTorrent().getFiles().getCount() == 1) {
					String filePath = dm.getTorrent().getSavePath() + dm.getTorrent().toString();
					notificationIntent = new Intent(context,OpenSingleFileActivity.class);
					notificationIntent.putExtra("path", filePath);

				} else {
					notificationIntent = new Intent(context, MainView.class);
					notificationIntent.putExtra("existing_uri", dm.getUri());
					notificationIntent.setData(Uri.parse(dm.getUri()));
				}
				// The torrent id as request code keeps PendingIntents for different torrents
				// apart; FLAG_ONE_SHOT lets each be used once.
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						dm.getTorrent().getId(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);

				Notification notification = new Notification.Builder(context)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.status_complete_each)
						.setTicker(
								getString(R.string.downloadCompleteNotificationText)
										+ ": " + filename)
						.setContentTitle(
								getString(R.string.downloadCompleteNotificationText))
						.setContentText(filename).setContentIntent(contentIntent)
						.build();

				// Plain assignment replaces any flags the builder set, leaving auto-cancel so a
				// tap dismisses the notification.
				notification.flags = Notification.FLAG_AUTO_CANCEL;

				if (downloadCompleteSound) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}

				if (completeVibration)
					notification.defaults |= Notification.DEFAULT_VIBRATE;

				notificationManager.notify(dm.getTorrent().getId(), notification);
			}
		}

	}

	public boolean hasClient() {
		return this.clientMessenger.get() != null;
	}

	/**
	 * A watch client counts only when a nonzero torrent id is watched.
	 */
	public boolean hasWatchClient() {
		return this.watchClient.get() != null
				&& this.watchedId != 0;
	}

	/**
	 * Blocks only when power is required by the setting and no charger is connected.
	 */
	private void updatePowerBlock(boolean powerSetting) {
		if (powerSetting && !powerConnected) {
			Log.i("power", "all stopped; no power, which required!");
			powerBlocked = true;
		} else {
			Log.i("power", "continue download, power " + powerConnected
					+ "; sett: " + powerSetting);
			powerBlocked = false;
		}
	}

	/**
	 * Called when the wifiOnly setting changes; being on wifi also clears internetBlocked, and the
	 * block applies only when the setting is on and wifi is down.
	 */
	private void updateWifiBlock(boolean wifiSetting) {
		if (wifiConnected)
			internetBlocked = false;
		if (wifiSetting && !wifiConnected) {
			Log.i("wifi", "all stopped; no wifi, which required!");
			wifiBlocked = true;
		} else {
			Log.i("wifi", "continue: " + (wifiSetting ? "wifi is on"
					: wifiConnected ? " by wifi" : " by gprs"));
			wifiBlocked = false;
		}
	}

	/**
	 * startPending runs on every call and restarts stopped, incomplete downloads; the session
	 * pause or resume, the client block message and the notification refresh happen only when the
	 * decision changes, e.g. unplugging with powerOnly on turns false into true and pauses the
	 * session.
	 */
	private void refreshDownloadState() {
		downloadManager.startPending();
		if (wasActive != shouldPauseDownloads()) {
			wasActive = shouldPauseDownloads();
			if(shouldPauseDownloads()){
				downloadManager.pauseSession();
				downloadManager.sendSessionBlock(true);
			}else {
				downloadManager.resumeSession();
				downloadManager.sendSessionBlock(false);
			}
			updateNotification();
		}

	}

	/**
	 * False when the manager does not exist yet.
	 */
	private boolean allPaused() {
		return downloadManager != null && downloadManager.isAllPaused();
	}

	/**
	 * For an empty download map this returns true, since isAllComplete finds nothing to reject.
	 */
	private boolean allComplete() {
		return downloadManager != null && downloadManager.isAllComplete();
	}

	/**
	 * Per-download state lives in the separate state preferences, not in the user settings.
	 */
	public SharedPreferences getPreferences() {
		return MainView.getStatePreferences(this);
	}

	/**
	 * The limit is stored for buildSpeedText and applied to the library at once.
	 */
	public void setDownloadLimit(int value) {
		this.downloadLimit = value;
		LibTorrent.instance.SetDownloadLimit(downloadLimit);
	}

	public void setUploadLimit(int value) {
		this.uploadLimit = value;
		LibTorrent.instance.SetUploadLimit(uploadLimit);
	}

	public DownloadManager getDownloadManager() {
		return this.downloadManager;
	}

	/**
	 * Owns the running downloads keyed by torrent id; every map access synchronizes on the map
	 * because the timer thread, the handler thread and the restore thread all use it.
	 */
	public class DownloadManager {

		private final HashMap<Integer, StoredTorrent> downloads = new HashMap<Integer, StoredTorrent>();
		/**
		 * Last overall percentage computed by getProgressText; updateNotification reads it for the
		 * progress bar.
		 */
		public int progressPercent;
		Timer timer = new Timer(false);

		DownloadManager() {

			// Runs every second after a one-second delay on the timer thread. RSS refreshes on the
			// 61st tick; the battery check uses a post-increment, so it fires when the old value
			// is 31, the 32nd tick, then restarts from 0.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					sendProgressUpdates(true);
					updateNotification();
					tickCounter++;
					if (tickCounter > 60) {
						tickCounter = 0;
						updateAllRss(true);
					}
					if (batteryCheckTicks++ > 30) {
						batteryCheckTicks = 0;
						updateBatteryLevel();
					}
				}

			}, 1000, 1000);
		}

		public long sumSpeed(boolean download) {
			long speed = 0;
			synchronized (downloads) {
				for (StoredTorrent dm : downloads.values()) {
					if(!dm.isStopped())
						speed += download ? dm.getDownloadRate() : dm.getUploadRate();
				}
				return speed;
			}
		}

		void stopTimer() {
			this.timer.cancel();

		}

		/**
		 * Linear scan that matches through TorrentSession.equals and returns the first stored
		 * download that equals the given session, or null.
		 */
		public StoredTorrent findDuplicate(TorrentSession downloadInfo) {
			synchronized (downloads) {

				Log.i("doublicate", "find for: " + downloadInfo);
				for (StoredTorrent down : this.downloads.values()) {
					if (down.getTorrent().equals(downloadInfo)) {
						Log.i("doublicate", "found: " + down.getTorrent().getId());
						return down;
					}
				}
				return null;
			}
		}

		/**
		 * Sends what 1; with info, arg1 carries the torrent id and the bundle carries the parcel,
		 * and without it arg1 stays 0 and arg2 carries the given value, which resumeAll uses as an
		 * end marker.
		 */
		public void sendMetaInfo(DownloadInfo dinfo, int arg2) {
			if (hasClient()) {
				Message msg = Message.obtain(null, 1, 0, 0);
				if (dinfo != null) {
					msg.arg1 = dinfo.getTorrentId();
					Bundle bundle = new Bundle();
					bundle.putParcelable("downloadInfo", dinfo);
					msg.setData(bundle);
				} else {
					msg.arg2 = arg2;
				}
				sendToClient(msg);
			}
		}

		/**
		 * Clears the stored entry for this id before saving so keys the new save no longer writes
		 * do not linger; commit writes synchronously.
		 */
		public void saveState(StoredTorrent dm) {
			SharedPreferences prefs = getPreferences();
			SharedPreferences.Editor edit = prefs.edit();

			PreferenceReader.clearEntry(prefs, edit, String.valueOf(dm.getTorrent().getId()));
			dm.save(edit);
			edit.commit();
		}

		/**
		 * The download is started before its options are set, saved, marked paused if the session
		 * is currently blocked, and only then added to the map, so the timer never sees it
		 * half-configured.
		 */
		public void startDownload(TorrentSession dinfo, String destinationFolder, boolean scaned,
				boolean seqential, boolean queueFilesDownload) throws IOException {
			Log.i("service", "start download for: " + dinfo);
			StoredTorrent dm = new StoredTorrent(dinfo, TorrentService.this,
					destinationFolder, null, false, 0, false);

			dm.setScanned(scaned);
			dm.start();
			dm.setSequential(seqential);
			dm.setQueueFilesDownload(queueFilesDownload);
			dm.setMaxConnections(maxConnections);
			saveState(dm);
			if (shouldPauseDownloads()) {
				dm.setPaused(true);
			}
			addDownload(dm);
		}

		/**
		 * Hands every selected file of a download to the media scanner and disconnects after the
		 * last scan completes; an unknown id does nothing.
		 */
		public void scanMedia(final int id) {
			synchronized (downloads) {
				if (!downloads.containsKey(id)) {
					return;
				}
				final StoredTorrent torrent = downloads.get(id);

				class MediaScanClient implements
						MediaScannerConnection.MediaScannerConnectionClient {

					public MediaScannerConnection scanConnection = null;
					public int pendingScans;

					/**
					 * Runs once the scanner connection is up and requests a scan for each file
					 * marked as selected.
					 */
					@Override
					public void onMediaScannerConnected() {
						for (int i = 0; i < torrent.getTorrent().getFiles().getCount(); i++)
							if (torrent.getTorrent().getFiles().get(i).isSelected()) {
								Log.i("media_scan",
										"started for: " + torrent.getFilePath(i));
								scanConnection.scanFile(torrent.getFilePath(i), null);
							}
					}

					/**
					 * Counts down from the selected-file count, e.g. with 3 selected files the
					 * connection is closed after the third completion.
					 */
					@Override
					public void onScanCompleted(String path, Uri uri) {
						pendingScans--;
						Log.i("media_scan", "scan complete; path: " + path
								+ "; uri: " + uri + "; left: "
								+ pendingScans);
						if (pendingScans == 0)
							scanConnection.disconnect();
					}
				}
				;
				MediaScanClient client = new MediaScanClient();
				client.pendingScans = torrent.getTorrent().getFiles().getSelectedCount();
				client.scanConnection = new MediaScannerConnection(
						TorrentService.this, client);
				client.scanConnection.connect();
			}
		}

		public StoredTorrent getDownload(int id) {
			synchronized (downloads) {
				// Null for an unknown id; the lock is reentrant, so callers already holding the
				// map lock can call this.
				return downloads.containsKey(id) ? downloads.get(id) : null;
			}
		}
		

		/**
		 * Detaches the download from the library and the map, drops its stored entry and refreshes
		 * the notification, all under the map lock.
		 */
		public void removeDownload(int id, boolean deleteFiles) {
			synchronized (downloads) {
				detachDownload(id, deleteFiles);
				SharedPreferences prefs = getPreferences();
				SharedPreferences.Editor edit = prefs.edit();
				PreferenceReader.removeEntry(prefs, edit, id);
				edit.commit();
				updateNotification();
			}
		}

		/**
		 * Batch form of removeDownload: one editor is committed once for all ids, and each
		 * torrent's completion notification is cancelled.
		 */
		public void removeDownloads(int[] ids, boolean deleteFiles) {
			synchronized (downloads) {
				SharedPreferences prefs = getPreferences();
				SharedPreferences.Editor edit = prefs.edit();
				NotificationManager man = (NotificationManager) TorrentService.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				for (int id : ids) {
					detachDownload(id, deleteFiles);
					PreferenceReader.removeEntry(prefs, edit, id);
					man.cancel(id);
				}
				edit.commit();
				updateNotification();
			}
		}

		/**
		 * Announces that the session is unblocked, then sends every download's info followed by a
		 * null info with arg2 0 that ends the list.
		 */
		public void resumeAll() {
			sendSessionBlock(false);
			synchronized (downloads) {
				for (StoredTorrent dm : downloads.values()) {
					sendMetaInfo(new DownloadInfo(dm), 0);
				}
				sendMetaInfo(null, 0);
			}
		}

		/**
		 * A download with the same torrent id replaces the earlier entry.
		 */
		public void addDownload(StoredTorrent dm) {
			synchronized (downloads) {
				downloads.put(dm.getTorrent().getId(), dm);
			}
		}

		/**
		 * For every download, checkCompletion runs and progress goes to the main client; a failed
		 * send clears the client, so the remaining downloads in this pass are not sent. The watch
		 * client then gets progress for its one torrent only.
		 */
		void sendProgressUpdates(boolean scheduled) {
			synchronized (downloads) {

				for (StoredTorrent dm : downloads.values()) {
					checkCompletion(dm);

					if (hasClient()) {
						synchronized (clientMessenger) {
							Messenger client = clientMessenger.get();
							if (client != null
									&& !sendProgress(dm.getTorrent().getId(), client, dm)) {
								clientMessenger.set(null);
							}
						}
					}

				}
				if (hasWatchClient()) {
					StoredTorrent dm1 = downloads.get(watchedId);
					if (dm1 != null) {
						synchronized (watchClient) {
							Messenger client = watchClient.get();
							if (client != null
									&& !sendProgress(watchedId, client, dm1)) {
								watchClient.set(null);
							}
						}
					}
				}
			}
		}

		/**
		 * Sets the paused flag and persists it; an unknown id only logs.
		 */
		public void pauseDownload(int id, boolean isPausedNow) {
			StoredTorrent dm = this.getDownload(id);
			Log.i("dm_state", "pause id " + id + " dm==null : " + (dm == null));
			if (dm != null) {
				dm.setPaused(isPausedNow);
				saveState(dm);
			}
		}

		/**
		 * Stops every download without persisting anything; onMediaStateChanged uses it before
		 * clearing the map when storage disappears.
		 */
		public void pauseAll() {
			synchronized (downloads) {
				for (StoredTorrent dl : downloads.values()) {
					Log.i("service stops", "id: " + dl.getTorrent().toString());
					dl.stop(false);
				}
			}
			updateNotification();
		}

		/**
		 * Only resends the download's info to the client; an unknown id is ignored.
		 */
		public void resumeDownload(int id) {
			StoredTorrent dm = this.getDownload(id);
			if (dm != null) {
				sendMetaInfo(new DownloadInfo(dm), 0);
			}
		}

		/**
		 * update runs first so isComplete reflects the latest library state. The first time a
		 * download is found complete with metadata present, its media is scanned, it is marked
		 * scanned so this block does not repeat, and the completion notification is shown.
		 */
		private void checkCompletion(StoredTorrent dm) {
			dm.update();
			boolean complete = dm.isComplete();
			if (complete && !dm.isScanned()
					&& !dm.getTorrent().isMetadataPending()) {

				scanMedia(dm.getTorrent().getId());
				dm.setScanned(true);
				showCompleteNotification(dm);
				dm.refreshStatus();
				dm.finishDownload();
			}
			if (!downloadComplete) {
				if (complete) {
					downloadComplete = true;
					MainView.getSettings(TorrentService.this).edit()
							.putBoolean("is_download_complite", true).commit();
				}
			}
			// For sequential downloads, once the bytes of the current file equal that file's
			// length the download moves on to the next file.
			if (!complete && !dm.getTorrent().isMetadataPending() && dm.isSequential()) {
				if (dm.getTorrent().getFiles().get(dm.getCurrentFile()).getLength() == dm.getFilesBytes()[dm.getCurrentFile()]) {
					dm.nextFile();
				}
			}
		}

		/**
		 * pauseDownload re-enters the map lock through getDownload, which Java allows on the same
		 * thread.
		 */
		public void setAllPaused(boolean isPausedNow) {
			synchronized (downloads) {
				for (Integer id : downloads.keySet()) {
					pauseDownload(id, isPausedNow);
				}
			}

		}

		/**
		 * Callers must hold the map lock, because the map removal here is not synchronized itself;
		 * both callers do.
		 */
		private void detachDownload(int id, boolean deleteFiles) {
			StoredTorrent dm = this.getDownload(id);
			if (dm != null) {
				dm.remove(deleteFiles);
				downloads.remove(id);
			}
		}

		/**
		 * Persists every download unless suspended is set.
		 */
		public void saveAll() {
			if (!suspended) {
				synchronized (downloads) {
					for (StoredTorrent dm : downloads.values()) {
						saveState(dm);
					}
				}
			}

		}

		/**
		 * Sends what 5 with arg2 1 when the current decision is not to pause and 0 otherwise, plus
		 * the given value under the block key; without a client the message is dropped.
		 */
		private void sendSessionBlock(boolean paused) {
			Message msg = Message.obtain(null, 5, 0,
					shouldPauseDownloads() ? 0 : 1);
			msg.getData().putBoolean("block", paused);
			sendToClient(msg);
		}

		/**
		 * Stores the value for downloads started later and applies it to every existing one.
		 */
		public void setMaxConnections(int maxConnections) {
			TorrentService.this.maxConnections = maxConnections;
			if (downloads != null) {
				synchronized (downloads) {
					for (StoredTorrent dl : downloads.values()) {
						dl.setMaxConnections(maxConnections);
					}
				}
			}

		}

		/**
		 * Rebuilds every download whose id is stored in the state preferences, then applies saved
		 * queue positions, recomputes the pause decision and marks the service restored.
		 */
		public void restore() {
			DebugTrace.trace("Service.restore", true);
			SharedPreferences prefs = getPreferences();

			for (String id : PreferenceReader.getIds(prefs)) {
				DebugTrace.trace("Service.restore", false);
				boolean scaned = PreferenceReader.getBoolean(prefs, id, "scaned");
				String uri = PreferenceReader.getString(prefs, id, "uri");
				String destinationFolder = PreferenceReader.getString(prefs, id, "destinationFolder");
				String torrentPath = PreferenceReader.getString(prefs, id, "cachedPath");

				String shortMagnetLink = PreferenceReader.getString(prefs, id,
						"shortLink");
				// A paused value stored with another type throws ClassCastException and is treated
				// as not paused.
				boolean paused = false;
				try {
					paused = PreferenceReader.getBoolean(prefs, id, "paused");
				} catch (ClassCastException e) {

				}

				long progress = PreferenceReader.getLong(prefs, id, "bytesDownloaded");
				long elapsed = PreferenceReader.getLong(prefs, id, "timeElapsed");
				long timeStarted = PreferenceReader.getLong(prefs, id, "timeStart");
				boolean queueFilesDownload = PreferenceReader.getBoolean(prefs, id, "queueFilesDownload");
				ArrayList<Integer> queueFilesDownloadPositions = null;
				// Positions are stored comma-separated, e.g. "2,0,1" becomes [2, 0, 1]; without
				// the key the list stays null.
				String positions = PreferenceReader.getString(prefs, id, "queueFilesDownloadPositions");
				if(positions != null){
					Log.i("filesqueue", "QueueFilesDownload positions: "+positions);
					String[] positionsArr = positions.split(",");
					queueFilesDownloadPositions = new ArrayList<Integer>(positionsArr.length);
					for(int i = 0; i < positionsArr.length; i++){
						queueFilesDownloadPositions.add( Integer.parseInt(positionsArr[i]));
					}
				}
				int intId = Integer.parseInt(id);
				DownloadInfo dinfo = null;
				try {
					dinfo = new DownloadInfo(uri, intId);
					// Full torrent data is loaded when the uri is not a magnet link or its
					// metadata was cached; otherwise a metadata-less magnet session is rebuilt.
					if (!MagnetLink.isMagnet(uri) || torrentPath != null) {

						dinfo.setCachedPath(torrentPath);
						TorrentSession td = TorrentSession.load(dinfo,
								TorrentService.this);
						String selectedFiles = PreferenceReader.getString(prefs, id, "selected");
						PieceBitfield fileSelection = null;
						// The saved selection bitfield is sized to the file count; without it
						// every file is selected.
						if (selectedFiles != null) {
							fileSelection = new PieceBitfield(selectedFiles,
									td.getFiles().getCount());
						}

						for (int k = 0; k < td.getFiles().getCount(); k++) {
							td.getFiles().get(k).setSelected(
									fileSelection == null ? true : fileSelection
											.get(k));
						}

						if (td != null) {
							// True when the saved byte count equals the total size, e.g. 700 MB of
							// 700 MB; the piece bitfield is then not read and the flag goes to
							// StoredTorrent instead.
							boolean wholeFileSelected = progress == td.getFiles()
									.getTotalSize();
							String pieceBitfieldString = PreferenceReader.getString(prefs, id,
									"bitfield");
							PieceBitfield filesBitfield = null;
							if (!wholeFileSelected && pieceBitfieldString != null) {
								filesBitfield = new PieceBitfield(pieceBitfieldString, td.getFiles().getPieceCount());
							}

							td.setBytesDownloaded(progress);
							StoredTorrent dm = new StoredTorrent(td,
									TorrentService.this, destinationFolder, filesBitfield,
									wholeFileSelected ? true : false, elapsed, paused);
							dm.setScanned(scaned);
							dm.setTimeStarted(timeStarted);
							dm.setShortLink(shortMagnetLink);
							dm.getTorrent().setQueueFilesPositions(queueFilesDownloadPositions);
							dm.setQueueFilesDownload(queueFilesDownload);
							dm.start();
							dm.setMaxConnections(maxConnections);

							addDownload(dm);
						}
					} else {
						TorrentSession td = new TorrentSession(
								new DownloadInfo(uri, intId));
						
						StoredTorrent dm = new StoredTorrent(TorrentService.this,
								td, null, paused);
						dm.setScanned(scaned);
						dm.setTimeStarted(timeStarted);
						dm.start();
						addDownload(dm);
						dm.getTorrent().setDestinationFolder(destinationFolder);
					}


				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// Queue positions are applied after every entry exists.
			synchronized (downloads) {
				for (StoredTorrent dm : downloads.values()) {
					long queuePosition = PreferenceReader.getLong(prefs, String.valueOf(dm.getTorrent().getId()), "queuePosition");
					Log.d("queuePosition", "load: position "+queuePosition +" - "+ dm.getTorrent().toString());
					dm.setQueuePosition(queuePosition);
					Log.d("queuePosition", "get: position "+dm.getQueuePosition() +" - "+ dm.getTorrent().toString());
				}
			}
			Log.i("service", "restore done");
			// Recomputes the pause decision now that the restored downloads are in the map, and
			// restarts any that are stopped and incomplete.
			refreshDownloadState();
			restored = true;
			if (hasClient()) {
				resumeAll();
			}
			DebugTrace.trace("Service.restore", true);
		}

		/**
		 * Restarts every incomplete download that is stopped and reapplies the connection limit,
		 * then refreshes the notification.
		 */
		public void startPending() {
			synchronized (this.downloads) {
				for (StoredTorrent dm : downloads.values()) {
					if (!dm.isComplete() && dm.isStopped()) {
						Log.i("service", "start, " + dm.getTorrent().toString());
						dm.start();
						dm.setMaxConnections(maxConnections);
					}
				}
			}
			updateNotification();
		}

		/**
		 * Counts every download that is not complete, including paused and stopped ones.
		 */
		public int countActive() {
			int count = 0;
			synchronized (downloads) {
				for (StoredTorrent dm : downloads.values()) {
					if (!dm.isComplete()) {
						count++;
					}
				}
				return count;
			}
		}

		/**
		 * Empties only the map; stored preferences stay, so a later restore recreates the
		 * downloads.
		 */
		public void clearAll() {
			synchronized (downloads) {
				downloads.clear();
			}
		}

		public void pauseSession() {
			LibTorrent.instance.PauseSession();

		}

		/**
		 * After resuming the library session, each unpaused download in state 3 has its paused
		 * flag set and cleared again and is then saved.
		 */
		public void resumeSession() {
			LibTorrent.instance.ResumeSession();
			synchronized (downloads) {
				for (Integer id : downloads.keySet()) {
					StoredTorrent dm = getDownload(id);
					if (dm != null && !dm.isPaused() && dm.getState() == 3) {
						dm.setPaused(true);
						dm.setPaused(false);
						saveState(dm);
					}
				}
			}

		}

		/**
		 * any & downloads.size() > 0 parses as any & (size > 0), so an empty map gives false and
		 * otherwise every download must be paused.
		 */
		public boolean isAllPaused() {
			if(this.downloads != null){
				synchronized (downloads) {
					boolean any = true;
					for (StoredTorrent dm : downloads.values()) {
						if (!dm.isPaused()) {
							any = false;
						}
					}
					return any &  downloads.size() > 0;
				}
			}
			return false;
		}

		/**
		 * Paused downloads count as done here; an empty map gives true.
		 */
		public boolean isAllComplete() {
			if(this.downloads != null){
				synchronized (downloads) {
					for (StoredTorrent dm : downloads.values()) {
						if (!dm.isPaused() && !dm.isComplete()) {
							return false;
						}
					}
					return true;
				}
			}
			return false;
		}

		/**
		 * Builds the notification status line from downloads that are neither complete, stopped
		 * nor paused. Downloads in state 1 count only as checking; the rest add to the active
		 * count and the longest remaining time.
		 */
		public String getProgressText() {

			String progressText = "";
			synchronized (downloads) {

				long maxRemaining = 0;
				StoredTorrent lastDm = null;
				int activeCount = 0;
				double activeProgress = 0;
				boolean checkingNow = false;
				for (StoredTorrent dm : downloads.values()) {
					if (dm.isComplete() || dm.isStopped() || dm.isPaused())
						continue;
					lastDm = dm;
					// state 1: checking files
					if (dm.getState() == 1) {
						checkingNow = true;
					} else {

						long remaining = dm.getRemainingTime();
						if (remaining > maxRemaining) {
							maxRemaining = remaining;
						}
						activeCount++;
						activeProgress += dm.getProgress();
					}

				}
				// The percentage comes from the library across all torrents rather than from
				// activeProgress; e.g. two active downloads with 120 s and 300 s left show the 300
				// s estimate and the downloads label with count 2.
				if (activeCount > 0) {
					this.progressPercent = LibTorrent.instance
							.GetAllTorrentsProgress();
					String mess = activeCount > 1 ? activeCount
							+ " "
							+ getString(R.string.dowloads_literal) : lastDm
							.getTorrent().toString();
					progressText = (progressPercent
							+ "%"
							+ (maxRemaining > 0 ? " ("
									+ new RemainingTimeFormatter(
											TorrentService.this, maxRemaining)
											.format(false) + ")"
									: "")
							+ " - " + mess);

				} else {
					// With only checking downloads the percentage comes from the last one found;
					// with none at all the line just shows the seeding text.
					if (checkingNow) {
						this.progressPercent = (int) (lastDm.getProgress() * 100);
						progressText = (lastDm.getTorrent().toString()
								+ " - " + getString(R.string.checking_literal));
					} else {
						progressText = getString(R.string.seeding);
					}
				}
			}
			return progressText;
		}
	}

	/**
	 * Fixed-point progress with 100000 units per whole: toScaled(0.4567) gives 45670,
	 * fromScaled(25000) gives 0.25, and isFullScale holds only for exactly 100000.
	 */
	public static class DownloadProgressScale {

		private static int SCALE = 100000;

		public static float fromScaled(int value) {
			return ((float) value) / SCALE;
		}

		public static int toScaled(double value) {
			return (int) Math.round(value * SCALE);
		}

		public static int getScale() {
			return SCALE;
		}

		public static boolean isFullScale(int value) {
			return value == SCALE;
		}

	}

	/**
	 * Converts both speeds with unit 1 and caps the displayed download value at the download limit
	 * when one is set, e.g. 120 with limit 100 shows 100; returns null when both values are 0.
	 */
	String buildSpeedText(long downloadSpeed, long uploadSpeed) {
		String speedText = "";
		long displaySpeed = SizeFormatter.convert(downloadSpeed, 1).getValue();
		if (this.getDownloadLimit() != 0
				&& this.getDownloadLimit() < displaySpeed)
			displaySpeed = this.getDownloadLimit();

		long upSpeed = SizeFormatter.convert(uploadSpeed, 1).getValue();
		if (displaySpeed > 0) {
			speedText = speedText + getString(R.string.arrow_down)
					+ displaySpeed + " ";
		}
		if (upSpeed > 0) {
			speedText = speedText + getString(R.string.arrow_up)
					+ upSpeed + " ";
		}
		if (speedText.length() > 0) {
			speedText = speedText + SizeFormatter.unitLabel(1) + "/S";
		}
		if (speedText.length() > 0) {
			return speedText;
		} else {
			return null;
		}
	}

	/**
	 * True only on the call where the active count drops from nonzero to zero while both
	 * stopOnIdle and shutdownWhenCompleted are set, e.g. 2 then 0 gives true and a following 0
	 * gives false.
	 */
	private boolean shouldStopService() {
		boolean result = false;

		int activeCount = downloadManager.countActive();
		if (activeCount == 0 && lastActiveCount != activeCount && stopOnIdle
				&& shutdownWhenCompleted) {
			result = true;
		}

		if (lastActiveCount != activeCount) {
			lastActiveCount = activeCount;
		}
		return result;
	}

	/**
	 * Runs every tick and after state changes: chooses title, status, icon and progress bar, takes
	 * or releases the wake and wifi locks, may stop the service, reposts the ongoing notification
	 * and sends status and speeds to the client.
	 */
	private void updateNotification() {
		if (downloadManager != null) {
			int icon = 0;
			boolean isProgress = false;
			String title = null;
			String status = null;

			// The first blocking reason found, in order storage, internet, wifi, power and
			// battery, becomes the status; the branches below may replace it.
			if (allComplete()) {
				status = getString(R.string.paused);
			} else {
				boolean batteryOnly = MainView.getSettings(
						this).getBoolean("powerOnly", false);
				if (noMemoryCard) {
					status = getString(R.string.no_memory_card);
				} else if (internetBlocked) {
					status = getString(R.string.no_internet_connection);
				} else if (wifiBlocked) {
					status = getString(R.string.no_wifi_connection);
				} else if (powerBlocked) {
					status = getString(R.string.no_power_supplied);
				} else if (batteryLow && !batteryOnly) {
					status = getString(R.string.battery_Level_less_than)
							+ " " + minBatteryPercent + "%";
				}
			}
			int activeCount = downloadManager.countActive();
			if(shouldStopService()){
				this.stopSelf();
			}		
			long downloadSpeed = getTotalSpeed(true);
			long uploadSpeed = getTotalSpeed(false);

			// No incomplete downloads while storage is present counts as idle: both locks are
			// released and the icon shows whether anything is still uploading.
			if (activeCount <= 0 && !noMemoryCard) {

				if (wakeLock.isHeld())
					wakeLock.release();

				if (wifiLock.isHeld())
					wifiLock.release();

				if (notificationBuilder.get() == null) {
					initNotification();
				}
				String speedText = buildSpeedText(downloadSpeed, uploadSpeed);
				if (speedText == null) {
					title = getString(R.string.idle);
				} else {
					title = speedText;
				}

				if (getTotalSpeed(false) > 0)
					icon = R.drawable.status_complete;
				else {
					icon = R.drawable.status_empty;
				}
				status = getString(R.string.service_idle);
			} else {

				boolean paused = false;
				boolean batteryOnly = MainView.getSettings(
						this).getBoolean("powerOnly", false);
				// The same blocks as shouldPauseDownloads except tvpStopped; the locks are
				// released and charger or battery problems get the paused icon, the rest the
				// warning icon.
				if (powerBlocked || wifiBlocked || internetBlocked
						|| noMemoryCard || (batteryLow && !batteryOnly)) {
					if (wakeLock.isHeld())
						wakeLock.release();
					if (wifiLock.isHeld())
						wifiLock.release();
					paused = true;
					title = getString(R.string.warning);
					icon = powerBlocked || (batteryLow && !batteryOnly) ? R.drawable.status_paused
							: R.drawable.status_warning;
				}
				// Every incomplete download is paused, so the locks are released and the paused
				// title is shown.
				if (!paused && allComplete()) {
					if (wakeLock.isHeld())
						wakeLock.release();
					if (wifiLock.isHeld())
						wifiLock.release();
					paused = true;
					if (icon == R.drawable.status_paused) {
						title = getString(R.string.paused);
					} else {
						title = getString(R.string.paused);
						status = getString(R.string.notify_paused_title);
						icon = R.drawable.status_paused;
					}
				}
				// Only this branch holds the locks, keeping the CPU and wifi awake while data is
				// moving.
				if (!paused) {
					if (!wakeLock.isHeld())
						wakeLock.acquire();
					if (!wifiLock.isHeld())
						wifiLock.acquire();
					icon = R.drawable.status_downloading;
					String speedText = buildSpeedText(downloadSpeed, uploadSpeed);
					if (speedText != null) {
						title = speedText;
					} else {
						title = getString(R.string.service_downloading);
					}
					status = downloadManager.getProgressText();
					isProgress = true;
				}
			}

			synchronized (notificationBuilder) {
				NotificationCompat.Builder builder = this.notificationBuilder.get();
				if (builder != null) {
					builder.setSmallIcon(icon);
					builder.setWhen(0);
					Intent notificationIntent = new Intent(
							TorrentService.this, MainView.class);
					// MAIN and LAUNCHER with RESET_TASK_IF_NEEDED bring the app's existing task
					// forward instead of stacking a new screen.
					notificationIntent.setAction("android.intent.action.MAIN");
					notificationIntent.addCategory("android.intent.category.LAUNCHER");
					notificationIntent.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					builder.setContentTitle(getString(R.string.app_name)
							+ " - " + title);
					if (status != null) {
						builder.setContentText(status);
					}

					// A maximum of 0 removes the progress bar from the notification.
					if (isProgress)
						builder.setProgress(100,
								downloadManager.progressPercent, false);
					else
						builder.setProgress(0, 0, false);

					builder.setContentIntent(
							PendingIntent.getActivity(TorrentService.this, 
									0, notificationIntent, 0));
					Notification notification = builder.build();
					// The ongoing flag keeps the user from dismissing the notification.
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					NotificationManager man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					man.notify(78428, notification);

				}
			}
			// Status and speeds go to the client on every call, which means every timer tick.
			sendStatus();
			sendSpeeds(downloadSpeed, uploadSpeed);
		}
	}

	/**
	 * Sends what 24 with both speeds in the bundle; nothing is sent without a client.
	 */
	private void sendSpeeds(long downloadSpeed, long uploadSpeed) {
		if (this.hasClient()) {

			Message m = Message.obtain(null, 24, 0, 0);
			Bundle data = m.getData();
			data.putLong("down_speed", downloadSpeed);
			data.putLong("up_speed", uploadSpeed);

			sendToClient(m);
		}

	}

	/**
	 * Sends what 11 with the StatusMessageBuilder result as arg1; low battery is reported only
	 * while powerOnly is off.
	 */
	private void sendStatus() {
		if (hasClient()) {
			boolean batteryOnly = MainView.getSettings(TorrentService.this)
					.getBoolean("powerOnly", false);
			Message statusMessage = Message
					.obtain(
							null,
							11,
							new StatusMessageBuilder(allPaused(), powerBlocked,
									wifiBlocked, internetBlocked,
									batteryLow && !batteryOnly).build(), 0);
			sendToClient(statusMessage);

		}

	}

	/**
	 * Percentage is level divided by scale times 100, e.g. 15 of 100 gives 15.0. The flag flips
	 * only when crossing the minimum: with minimum 20, 15 sets batteryLow, 25 clears it, and
	 * exactly 20 changes nothing.
	 */
	private void updateBatteryLevel() {
		// the sticky battery intent is only a snapshot, so fetch the current one
		Intent latestBatteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		if (latestBatteryIntent != null) {
			batteryIntent = latestBatteryIntent;
		}
		batteryPercent = (float) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,
						-1)
				/ batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
				* 100.0F;

		boolean changed = false;
		if ((batteryPercent > minBatteryPercent && batteryLow)
				|| (batteryPercent < minBatteryPercent && !batteryLow)) {
			changed = true;
		}
		if (changed) {
			batteryLow = !batteryLow;
			refreshDownloadState();
		}
		Log.w("battery", "level " + batteryPercent + " state changed "
				+ changed);
	}

	/**
	 * Accepts a two-letter language or a code with the country at positions 3 to 5, e.g. pt_BR
	 * becomes language pt, country BR; default restores the device locale.
	 */
	private void setLanguage(String lang) {
		Resources resources = getResources();
		DisplayMetrics display = resources.getDisplayMetrics();
		Configuration settings = resources.getConfiguration();

		if (!lang.equals("default")) {
			settings.locale = lang.length() == 2 
					? new Locale(lang) 
					: new Locale(lang.substring(0, 2), lang.substring(3, 5));
			resources.updateConfiguration(settings, display);
		} else {
			settings.locale = Locale.getDefault();
			resources.updateConfiguration(settings, display);
		}
	}

	/**
	 * With true, restore runs on a daemon timer thread while the caller sleeps two seconds; with
	 * false it runs on the calling thread.
	 */
	void restoreDownloads(boolean paused) {
		if (paused) {
			Timer timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					
					downloadManager.restore();
				}
			}, 0);
			// let the background restore get going before continuing
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			
			downloadManager.restore();
		}
	}

	/**
	 * Mounting restores the stored downloads on the calling thread; unmounting stops them and
	 * empties the map while their stored entries remain.
	 */
	protected void onMediaStateChanged() {
		this.noMemoryCard = !this.mediaMounted;
		if (mediaMounted) {
			TorrentService.this.restoreDownloads(false);

		} else {
			downloadManager.pauseAll();
			downloadManager.clearAll();
		}
		Log.i("media", "media mounted: " + this.mediaMounted);
	}

	private void updateInternetBlock() {
		internetBlocked = !internetConnected;
		Log.i("internet", "stopped: " + internetBlocked);

	}

	/**
	 * Without a client the id is kept and sent when a client registers.
	 */
	public void queueDownloadInfo(TorrentSession result, long queuePosition) {		
		if (hasClient()) {
			this.sendDownloadInfo(result, queuePosition);
		} else
			pendingMetaIds.add(result.getId());
	}

	/**
	 * Sends what 15 with the torrent id in arg1 and the info under di; it uses the client
	 * Messenger directly, so callers check for a client first.
	 */
	public void sendDownloadInfo(TorrentSession result, long queuePosition) {
		DownloadInfo downloadInfo = new DownloadInfo(result);
		downloadInfo.setQueuePosition(queuePosition);
		Message msgNotif = Message.obtain(null, 15,
				downloadInfo.getTorrentId(), 0);

		msgNotif.getData().putParcelable("di", downloadInfo);
		try {
			clientMessenger.get().send(msgNotif);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * arg2 carries scaled progress, the full scale once complete. While metadata is pending only
	 * the metadata status is sent; otherwise a full snapshot of peers, trackers, counts, pieces
	 * and rates. Returns false when the send fails so callers can drop the client.
	 */
	private boolean sendProgress(int id, Messenger client, StoredTorrent dm) {
		double progress = dm.getProgress();
		Message msg = Message.obtain(null, 3, id,
				dm.isComplete() ? DownloadProgressScale.getScale()
						: DownloadProgressScale.toScaled(progress));
		if (dm.getTorrent().isMetadataPending()) {
			msg.getData().putInt("download_status", dm.getMetadataStatus());

		} else {
			int status = (dm.getState());
			// The status read on the line above is what gets sent, even though the cached status
			// is refreshed here when it changed.
			refreshTorrentStatus(dm);
			msg.getData().putInt("download_status", status);
			msg.getData().putParcelableArray("peers", dm.getPeers());
			msg.getData().putParcelableArray("trackers", dm.getTrackers());
			msg.getData().putInt("peers_count", dm.getPeersCount());
			msg.getData().putInt("seeds_count", dm.getSeedsCount());
			msg.getData().putLongArray("files_bytes", dm.getFilesBytes());
			msg.getData().putInt("connected_peers_count", dm.getConnectedPeersCount());
			msg.getData().putInt("connected_seeds_count", dm.getConnectedSeedsCount());
			msg.getData().putLong("bytes_uploaded", dm.getBytesUploaded());
			msg.getData().putBooleanArray("pieces", dm.getPieces());
			msg.getData().putBoolean("no_peers", dm.hasNoPeers());
			msg.getData().putLong("in", dm.getDownloadRate());
			msg.getData().putLong("out", dm.getUploadRate());
			if (dm.isQueueFilesDownload()){
				msg.getData().putIntegerArrayList("queue_files_positions", dm.getTorrent().getQueueFilesPositions());
			}
			// The queue-changed flag is cleared once a full snapshot has gone out.
			if (dm.isQueueChanged()) {
				dm.setQueueChanged(false);
			}
		}
		
		try {
			client.send(msg);
		} catch (RemoteException e1) {
			Log.w("service", "unable send to " + msg.arg1 + "progress: "
					+ msg.arg2);
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	private void refreshTorrentStatus(StoredTorrent dm) {
		if (dm.isStatusChanged()) {
			dm.refreshStatus();
		}

	}

	/**
	 * Replies with what 9, connected peers in arg1 and seeds in arg2, only when the stored request
	 * is for this id; a failed reply forgets the request.
	 */
	public void replyPeersBrief(int id, int connectedPeers, int connectedSeeds, int dhTpeers) {
		Log.i("peers brief", "id: " + id + ", " + connectedPeers + "/"
				+ connectedSeeds);
		Message toProceed = peersReplyMessage.get();
		if (toProceed != null && toProceed.arg1 == id) {
			try {
				Message msg = Message.obtain(null, 9,
						connectedPeers, connectedSeeds);
				msg.getData().putInt("dhtPeers", dhTpeers);
				toProceed.replyTo.send(msg);
			} catch (RemoteException e) {
				peersReplyMessage.set(null);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronizes on the client reference so sends and the clearing after a failed send do not
	 * interleave with sendProgressUpdates.
	 */
	void sendToClient(Message msg) {
		synchronized (clientMessenger) {
			Messenger client = clientMessenger.get();
			if (client != null) {
				try {
					client.send(msg);
				} catch (RemoteException e) {
					clientMessenger.set(null);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Callers use execute(...).get(), which blocks the calling thread until the background load
	 * ends; a parse or IO error yields null.
	 */
	class MetaInfoLoader extends AsyncTask<DownloadInfo, Integer, Object> {

		@Override
		protected Object doInBackground(DownloadInfo... downloadInfos) {
			return loadMetaInfo(downloadInfos);
		}

		protected TorrentSession loadMetaInfo(DownloadInfo... downloadinfos) {
			try {		
				return TorrentSession.load(downloadinfos[0], TorrentService.this);
			} catch (BEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Dispatches on msg.what, with arg1 usually holding a torrent id or sub-command; cases that
	 * set replyMessage have it sent to msg.replyTo at the end.
	 */
	class ServiceHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			int messType = msg.arg1;
			Message replyMessage = null;

			switch (msg.what) {
			case 0: { // service command
				switch (msg.arg1) {
				case 0: // shutdown
					Log.w("service", "got shotdown");
					TorrentService.this.stopSelf();
					break;
				case 4: { // pause
					
					Log.i("update_addview", "got pause " + msg.arg2 + " TSHandler");
					// With an ids int array only those downloads are paused; otherwise every
					// download is.
					if (msg.getData().containsKey("ids")) {
						int[] ids = msg.getData().getIntArray("ids");
						for (int id : ids) {
							downloadManager.pauseDownload(id, true);
						}
					} else
						downloadManager.setAllPaused(true);
					updateNotification();
					break;
				}
				case 5: // resume
					if (msg.getData().containsKey("ids")) {
						int[] ids = msg.getData().getIntArray("ids");
						for (int id : ids) {
							downloadManager.pauseDownload(id, false);
						}
					} else
						downloadManager.setAllPaused(false);
					updateNotification();
					break;
				case 6: { // add tracker
					StoredTorrent trackerTarget = downloadManager.getDownload(msg.getData().getInt("id"));
					if (trackerTarget != null) {
						trackerTarget.addTrackers(
								new String[] { msg.getData().getString("tracker") });
					}
					break;
				}
				// arg2 is the torrent id; resume data is saved before the file is opened, and a
				// torrent_file key opens that specific file.
				case 7: // play existing
					try {
						StoredTorrent torrent = downloadManager
								.getDownload(msg.arg2);
						if (torrent != null) {
							String cached = msg.getData().getString(
									"torrent_path");
							LibTorrent.instance.SaveResumeData(torrent.getTorrent().getInfoHash());
							if (msg.getData().containsKey("torrent_file")) {
								String torrentFile = msg.getData().getString(
										"torrent_file");
								Log.w("playtvp", "file " + torrentFile);
								FileOpener.openFile(
										TorrentService.this, cached,
										torrentFile);
							} else {
								FileOpener.open(TorrentService.this,cached);
							}
						}
					} catch (ActivityNotFoundException e) {
						// Starting an activity from a service context needs
						// FLAG_ACTIVITY_NEW_TASK.
						Intent action = new Intent(TorrentService.this,
								InvisibleActivity.class);
						action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						TorrentService.this.startActivity(action);
					}
					refreshDownloadState();
					break;
				case 8: { // set magnet link
					StoredTorrent dm = downloadManager.getDownload(msg.arg2);
					if (dm != null) {
						dm.setShortLink(msg.getData().getString("link"));
						downloadManager.saveState(dm);
					}
					break;
				}
				case 9: { // set torrent queue position
					long position = msg.getData().getLong("queue_possition");
					StoredTorrent dm1 = downloadManager.getDownload(msg.arg2);
					if (dm1 != null) {
						// The queue position is only set in memory here; it is saved with the
						// download's next saveState.
						dm1.setQueuePosition(position);
					}
					break;
				}
				case 10: { // set media path
					StoredTorrent torrent = downloadManager
							.getDownload(msg.getData().getInt("id"));
					String media = msg.getData().getString("path");

					if (torrent != null)
						torrent.setMediaPath(media);
					break;
				}
				case 11: // stop on idle
					stopOnIdle = msg.arg2 != 0;
					break;
				}
				break;
			}
			case 19: { // create torrent
				Log.i("create_torrent",
						"service get info "+msg.getData().getString("source"));
				final Bundle args = msg.getData();
				// The output path is parent/name.torrent, e.g. parent /x and name film give
				// /x/film.torrent.
				final String uri = args.getString("parent") + "/"
						+ args.getString("name") + ".torrent";
				final DownloadInfo info = new DownloadInfo(uri);
				info.setDestinationFolder(args.getString("parent") + "/");
				info.setDeleteFiles(true);
				info.updateState(11);
				info.setQueuePosition(-1L);
				// The record is kept so the completion message can find it by id, and the client
				// is told with what 19 before the work begins.
				TorrentService.this.createdTorrents.add(info);
				if (hasClient()) {
					Messenger messenger = clientMessenger.get();
					Message creatingMessage = Message.obtain(null, 19);
					Bundle relayData = creatingMessage.getData();
					relayData.putParcelable("create_info", info);
					try {
						messenger.send(creatingMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						LibTorrent.instance.CreateTorrent(args.getString("source"),
								args.getString("parent"),
								args.getString("name"),
								args.getStringArray("web_seeds"),
								args.getStringArray("trakers"),
								args.getString("comment"),
								args.getInt("pieces_size"));
						// Completion is posted back to this service's own Messenger so what 20 is
						// handled on the handler thread rather than the worker.
						Message completeMessage = obtainMessage(20);
						Bundle relayData = completeMessage.getData();
						relayData.putInt("created_id", info.getTorrentId());
						relayData.putString("torrent_file", info.getUri());
						relayData.putString("destinationFolder",
								info.getDestinationFolder());
						relayData.putBoolean("is_scaned", true);
						try {
							TorrentService.this.messenger.send(completeMessage);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				});
				thread.start();
				break;
			}
			// Finds and removes the created record by id, falling back to a fresh record from the
			// path, then loads the new torrent, blocking until done.
			case 20: { // torrent created
				Bundle b = msg.getData();
				String path = b.getString("torrent_file");
				String destinationFolder = b.getString("destinationFolder");
				DownloadInfo created = null;
				if (b.containsKey("created_id")) {
					int createdId = b.getInt("created_id");
					for (DownloadInfo di : TorrentService.this.createdTorrents) {
						if (createdId == di.getTorrentId()) {
							created = di;
							break;
						}
					}
					TorrentService.this.createdTorrents.remove(created);
				}
				if (created == null) {
					created = new DownloadInfo(path);
				}
				TorrentSession result = null;
				try {
					result = (TorrentSession) new MetaInfoLoader().execute(created).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (result == null) {
					Toast.makeText(TorrentService.this.getApplicationContext(),
									path + " "
							+ getString(R.string.not_added),
							Toast.LENGTH_LONG).show();
					break;
				}
				// A torrent equal to one already downloading is reported with a toast and not
				// added.
				StoredTorrent duplicate = downloadManager.findDuplicate(result);
				if (duplicate != null) {
					Toast.makeText(TorrentService.this.getApplicationContext(),
							result.getName() + " "
									+ getString(R.string.already_downloading),
							Toast.LENGTH_LONG).show();
					break;
				}
				// Registers the session as pending and sends what 2 with arg2 0 to this handler,
				// so the proceed path starts the download.
				TorrentService.this.createDownloadInfo(result);
				Message m = obtainMessage(2);
				m.getData().putString("destinationFolder", destinationFolder);
				m.getData().putBoolean("is_scaned",
						msg.getData().getBoolean("is_scaned"));
				m.arg1 = result.getId();
				m.arg2 = 0;
				try {
					TorrentService.this.messenger.send(m);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}

			case 1: { // metainfo request
				Log.d("service",
						"Add in TS Metainfo " + messType);
				final String uri = msg.getData().containsKey("uri") ? msg
						.getData().getString("uri") : null;
				// arg1 0 registers the sender as main client: resumeAll if restored, one progress
				// pass, then every queued id still present is sent and the queue is cleared, then
				// the status.
				if (messType == 0) {
					clientMessenger.set(Message.obtain(msg).replyTo);
					if (restored) {
						downloadManager.resumeAll();
					}
					downloadManager.sendProgressUpdates(true);
					for (Integer id : pendingMetaIds) {
						StoredTorrent dm = downloadManager.getDownload(id);
						if (dm != null) {
							sendDownloadInfo(dm.getTorrent(), dm.getQueuePosition());
						}
					}
					pendingMetaIds.clear();
					sendStatus();
				}
				else {
					// Any other arg1 is the id for a new download; the reply is what 1 with that
					// id in arg1.
					replyMessage = Message.obtain(null, msg.what, messType, 0);
					try {
						
						
						TorrentSession result = null;

						if(uri != null && !MagnetLink.isMagnet(uri)){
							try {
							 result = (TorrentSession) new MetaInfoLoader().execute(new DownloadInfo(uri, messType)).get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					
						// Without a uri the id itself is looked up; with one, a duplicate is
						// searched for by the parsed session.
						StoredTorrent existingDownload = uri == null ? downloadManager
								.getDownload(messType) : downloadManager
								.findDuplicate(result);
						DownloadInfo dinfo = null;
						if (existingDownload != null) {
							Log.i("service", "send meta of existing");
							dinfo = new DownloadInfo(existingDownload);
							// arg2 2 means an existing download, 0 a new pending one, and 1 that
							// nothing could be loaded.
							replyMessage.arg2 = 2;
						} else if (!MagnetLink.isMagnet(uri) && result != null) {
							dinfo = TorrentService.this
									.createDownloadInfo(result);
							replyMessage.arg2 = 0;
						}
						if (dinfo != null) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("downloadInfo", dinfo);
							replyMessage.setData(bundle);
						} else if (uri != null && MagnetLink.isMagnet(uri)) {
							
							// Magnet links get a metadata-less StoredTorrent kept in
							// magnetDownloads, the client gets what 18 with the id, and no direct
							// reply is sent.
							TorrentSession mresult = new TorrentSession(
									new DownloadInfo(uri, messType));
							Log.i("Magnet", "" + (mresult != null));
							StoredTorrent mdownload = new StoredTorrent(TorrentService.this,
									mresult, msg.replyTo, false);
							Log.i("Magnet dm", "" + (mdownload != null));

							TorrentService.this.magnetDownloads.add(mdownload);
							if (hasClient()) {
								Message proceedMess = Message.obtain(null, 18,
										messType, 0);
								sendToClient(proceedMess);					
							}
							replyMessage = null;
						} else {
							replyMessage.arg2 = 1;
						}
						Log.i("service",
								"handle METAINFO: "
										+ (existingDownload != null ? "existing "
												: " ") + messType
										+ "; uri: " + uri);
					} catch (IOException e1) {
						replyMessage.arg2 = 1;
						e1.printStackTrace();
					}
				}
				break;
			}
			// arg2 0 means proceed, anything else abandon; arg1 is the torrent id.
			case 2: { // proceed or abandon a pending download
				boolean proceed = msg.arg2 == 0;
				String logString = "handle " + (proceed ? "PROCEED " : "ABANDON ") + messType;
				Log.d("delete_metadata", "Add in TS Abandon" + messType);
				StoredTorrent download = null;
				for (StoredTorrent dl : magnetDownloads)
					if (dl.getTorrent().getId() == messType) {
						download = dl;
						break;
					}
				// The class loader is needed to unparcel the custom FileInfoStack from the bundle.
				msg.getData().setClassLoader(getClass().getClassLoader());
				DownloadInfo.FileInfoStack files = msg.getData().containsKey("files") ? (DownloadInfo.FileInfoStack) msg
						.getData().getParcelable("files") : null;
				boolean scaned = msg.getData().containsKey("is_scaned") ? msg
						.getData().getBoolean("is_scaned") : false;
				boolean etc = msg.getData().containsKey("is_sequential") ? msg
						.getData().getBoolean("is_sequential") : false;
				boolean queueFilesDownload = msg.getData().containsKey("is_queueFiles") ? 
						msg.getData().getBoolean("is_queueFiles") : false;
				String destinationFolder = msg.getData().containsKey("destinationFolder") ? 
						msg.getData().getString("destinationFolder") : InfoHashCodec.getDefaultFolder().getAbsolutePath();
				// A magnet entry is handled first, then a pending parsed torrent; with neither,
				// only a log line is written.
				if (download != null || !pendingDownloads.containsKey(messType)) {
					if (download != null
							) {
						if (proceed) {
							if (files != null) {
								download.getTorrent().setFileInfo(files);
							}
							download.getTorrent().setDestinationFolder(destinationFolder);
							try {
								downloadManager.startDownload(download.getTorrent(),
										destinationFolder, scaned, etc, queueFilesDownload);
							} catch (IOException e) {
								e.printStackTrace();
							}
							updateNotification();

							// Sends the new download's info to the client.
							downloadManager.resumeDownload(messType);
						} else {
							download.stop(false);
						}
						magnetDownloads.remove(download);
						pendingDownloads.remove(messType);
					} else {
						Log.w("service", logString);
					}
				} else {
					if (proceed) {
						try {
							TorrentSession session = pendingDownloads.get(messType);
							if (files != null) {
								session.setFileInfo(files);
							}
							downloadManager.startDownload(session,
									destinationFolder, scaned, etc, queueFilesDownload);

							updateNotification();
							downloadManager.resumeDownload(messType);
						} catch (FileNotFoundException fnfe) {
							fnfe.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					pendingDownloads.remove(messType);
					Log.i("service", logString);
				}
				break;
			}
			case 3: { // peers brief request
				Log.i("service", "got DOWNLOAD_EVENT id: " + messType);
				// Remembers a copy of the request and answers at once with zero counts; id 0 or an
				// unknown id is ignored.
				if (messType != 0 && downloadManager.getDownload(messType) != null) {
					peersReplyMessage.set(Message.obtain(msg));
					replyPeersBrief(messType, 0, 0, 0);
				}
				break;
			}
			case 14: { // remove
			int[] ids;

			boolean deleteFiles = msg.arg2 != 0;
			// A nonzero arg1 removes that one download and cancels its notification; otherwise the
			// ids array is removed as a batch, and arg2 nonzero also deletes files.
			if (messType != 0) {
				Log.w("service", "got delete (single) for: "
						+ messType);
				Log.d("delete_metadata", "Delete in TS " + messType);
				downloadManager.removeDownload(messType, deleteFiles);
				NotificationManager man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				man.cancel(messType);
			} else {
				ids = msg.getData().getIntArray("ids");
				if (ids != null)
					downloadManager.removeDownloads(ids, deleteFiles);
			}
			break;
		}
			case 17: { // rss
				SharedPreferences prefs = getPreferences();

				switch (msg.arg1) {
				case 0: {
					String url = msg.getData().getString("new_rss");
					addRss(url);
					RssPreferences.addFeed(prefs, prefs.edit(), url);
					break;
				}
				case 1:
					// The URL is read before removeRss, because removal drops the manager it comes
					// from.
					RssPreferences.removeFeed(prefs, prefs.edit(),
							rssManagers.get(msg.arg2).getUrl());
					removeRss(msg.arg2);
					break;
				case 3: {
					replyMessage = Message.obtain(null, 3);
					ArrayList<Bundle> bundles = new ArrayList<Bundle>();
					// Each feed is refreshed before being reported; feeds in error report their
					// error text instead of name and item count.
					for (int i = 0; i < rssManagers.size(); i++) {
						Bundle b = new Bundle();

						RssManager man = rssManagers.valueAt(i);
						LibTorrent.instance.UpdateRss(man.getId(), man);
						b.putString("rss_url", man.getUrl());
						b.putBoolean("rss_is_error", man.hasError());
						if (man.hasError()) {
							b.putString("rss_error", man.getError());
						} else {
							b.putString("rss_name", man.getName());
							b.putInt("rss_size", man.getItems().length);
						}
						b.putInt("rss_id", man.getId());
						bundles.add(b);
					}
					replyMessage.getData().putParcelableArrayList("rss_list",
							bundles);
					break;
				}
				// Replies with what 4 and every item of the feed whose id is arg2, refreshing it
				// first.
				case 4: {
					replyMessage = Message.obtain(null, 4);
					RssManager man = rssManagers.get(msg.arg2);
					LibTorrent.instance.UpdateRss(man.getId(), man);
					ArrayList<RssItem> items = new ArrayList<RssItem>();
					for (RssItem item : man.getItems()) {
						items.add(item);
					}
					replyMessage.getData().putParcelableArrayList("rss_items",
							items);
					break;
				}
				}
				break;
			}
			case 25: // main client disconnected
				clientMessenger.set(null);
				break;
			case 26: // watch client connected
				// arg1 is the torrent to watch; a copy of the message supplies the reply
				// Messenger.
				watchedId = messType;
				watchClient.set(Message.obtain(msg).replyTo);
				break;
			case 27: // watch client disconnected
				watchedId = 0;
				watchClient.set(null);
				break;
			case 21: { // sequential download
				if (messType != 0) {
					StoredTorrent torrent = downloadManager
							.getDownload(messType);
					if (torrent != null) {
						boolean seq = msg.getData().getBoolean("sequential");
						Log.i("sequential service", "" + seq);
						torrent.setSequential(seq);
					}
				}
				break;
			}
			case 22: { // queue files download
				if (messType != 0) {
					StoredTorrent torrent = downloadManager
							.getDownload(messType);
					if (torrent != null) {
						boolean queueFilesDownload = msg.getData().getBoolean("queue_download");
						torrent.setQueueFilesDownload(queueFilesDownload);
					}
				}
				break;
			}
			case 16: { // change files priority
				Log.i("service", "got CHANGE_FILES_PRIORITY id: "+ messType);
				StoredTorrent dm = downloadManager.getDownload(messType);
				if (dm != null) {
					// arg2 is the file index; the change is saved, the info is queued for the
					// client and the torrent's completion notification is cancelled.
					boolean download = msg.getData().getBoolean("download");
					System.out.println("Come download:"+download+" for:"+dm.getUri());
					dm.setFileDownload(msg.arg2, download);
					downloadManager.saveState(dm);
					queueDownloadInfo(dm.getTorrent(),
							dm.getQueuePosition());
					NotificationManager man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					man.cancel(
							dm.getTorrent().getId());
				}
				break;
			}
			case 23: { // file reordered
				if (messType != 0) {
					StoredTorrent torrent = downloadManager
							.getDownload(messType);
					if (torrent != null) {
						int from = msg.getData().getInt("from_position");
						int to = msg.getData().getInt("to_position");
						// Moves a file from one queue position to another within the given
						// torrent.
						torrent.moveFile(from, to);
					}
				}
				break;
			}		
			case 6: { // setting changed
				// arg1 selects the setting and arg2 holds its value, nonzero meaning on or a
				// number itself.
				boolean value = msg.arg2 != 0;
				switch (msg.arg1) {
				case 6: { // wifi only
					updateWifiBlock(value);
					refreshDownloadState();
					break;
				}
				case 1: { // power only
					updatePowerBlock(value);
					Log.i("powerPref",
							"power pref: "
									+ MainView.getSettings(TorrentService.this)
											.getBoolean("powerOnly", true));
					refreshDownloadState();
					break;
				}
				case 19: { // language
					String lang = msg.getData().getString("language");
					setLanguage(lang);
					break;
				}
				case 20: // minimal battery level
					// The minimum arrives as a string and the battery is rechecked at once against
					// it.
					minBatteryPercent = Integer.parseInt(msg.getData()
							.getString("min_battery_level"));
					Log.w("battery", "min level " + minBatteryPercent);
					updateBatteryLevel();
					break;
				case 28: { // shutdown when completed
					shutdownWhenCompleted = value;
					break;
				}
				case 27: // max downloads
					LibTorrent.instance.SetMaxDownloads(msg.arg2);
					break;
				case 9: // max connections
					downloadManager.setMaxConnections(msg.arg2);
					break;
				case 14: { // upload limit
					setUploadLimit(msg.arg2);
					break;
				}
				case 13: { // download limit
					setDownloadLimit(msg.arg2);
					break;
				}
				case 21: { // proxy
					Log.w("proxy", "changed");
					SharedPreferences pref = 
							MainView.getSettings(TorrentService.this);

					int type = Integer.parseInt(pref.getString("proxy_types", "0"));

					String host = pref.getString("proxy_host", "");
					int port = Integer.parseInt(pref.getString("proxy_port", "3128"));

					String login = pref.getString("proxy_user", "");
					String password = pref.getString("proxy_pass", "");

					if ((type == 2 || type == 4) && !login.equals(""))
						type++;

					// A nonzero type without a host leaves the earlier proxy in place.
					if (type != 0 && host.equals(""))

						break;
					LibTorrent.instance.SetProxy(type, host, port, login, password);
				}
					break;
				case 18: { // local service discovery
					LibTorrent.instance.SetLSD(msg.arg2 != 0);
					break;
				}
				case 16: { // UPnP

					LibTorrent.instance.SetUPNP(msg.arg2 != 0);
					break;

				}

				case 17: { // NAT-PMP
					LibTorrent.instance.SetNATPMP(msg.arg2 != 0);
					break;

				}
				case 25: {
					completeVibration = (msg.arg2 != 0);
					break;
				}
				case 24: {
					downloadCompleteSound = msg.arg2 != 0;
					break;
				}
				case 23: {
					downloadCompleteNotification = msg.arg2 != 0;
					break;
				}
				case 26: { // encryption
					Log.w("encrypt_change", "changed");
					SharedPreferences pref = 
							MainView.getSettings(TorrentService.this);

					int type = Integer.parseInt(pref.getString("in_enc_policy", "0"));

					int type1 = Integer.parseInt(pref.getString("out_enc_policy", "0"));

					int type2 = Integer.parseInt(pref.getString("allowed_enc_level", "1"));
					boolean ret = pref.getBoolean("prefer_rc4", true);
					LibTorrent.instance.SetPESettings(type, type1, type2, ret);
				
					break;
				}
				}
				break;
			}
			}
			// Only the metainfo request and the RSS list and items cases produce a reply.
			if (replyMessage != null) {
				try {
					msg.replyTo.send(replyMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A new builder replaces any earlier one under its lock, then the notification is filled in.
	 */
	private void initNotification() {
		synchronized (notificationBuilder) {
			this.notificationBuilder.set(new NotificationCompat.Builder(this));
		}
		updateNotification();
	}

	/**
	 * Registers the session under the new record's torrent id so a later proceed message (what 2)
	 * can start it.
	 */
	public DownloadInfo createDownloadInfo(TorrentSession td) {
		DownloadInfo d = new DownloadInfo(td);
		pendingDownloads.put(d.getTorrentId(), td);
		return d;
	}

	public int getDownloadLimit() {
		return downloadLimit;
	}

	/**
	 * Marks the player as stopped, which by itself makes shouldPauseDownloads true.
	 */
	@Override
	public void onTvpStopped() {
		Log.w("tvp", "stop of tvp true");
		this.tvpStopped = true;
		refreshDownloadState();

	}

	@Override
	public void onTvpResumed() {
		Log.w("tvp", "stop of tvp false");
		this.tvpStopped = false;
		refreshDownloadState();

	}

	/**
	 * Registers the feed with the library under the manager's id, refreshes it once and stores the
	 * manager.
	 */
	public void addRss(String rssUrl) {
		RssManager man = new RssManager(rssUrl);
		LibTorrent.instance.AddRss(rssUrl, man.getId());
		LibTorrent.instance.UpdateRss(man.getId(), man);
		synchronized (rssManagers) {
			rssManagers.put(man.getId(), man);
		}

	}

	/**
	 * Asks the library to refresh every feed; the timer calls this every 61 ticks.
	 */
	public void updateAllRss(boolean isAutomatic) {
		synchronized (rssManagers) {
			for (int i = 0; i < rssManagers.size(); i++) {
				RssManager man = rssManagers.valueAt(i);
				LibTorrent.instance.UpdateRss(man.getId(), man);
			}
		}
	}

	/**
	 * The manager is removed locally before the library drops the feed.
	 */
	public void removeRss(int id) {
		synchronized (rssManagers) {
			rssManagers.remove(id);
		}
		LibTorrent.instance.DeleteRss(id);
	}
}
