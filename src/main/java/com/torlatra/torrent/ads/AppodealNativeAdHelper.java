/*
 * Shows native ads from a shared queue in an activity, refreshing on a timer, and reveals a fixed
 * banner that opens a store page when tapped. attach stores the activity, shows the banner and
 * calls loadAd. loadAd shows the first queued ad on the UI thread at most once per 30 seconds, and
 * it schedules a timer task that calls it again every 10 seconds. The timer thread and the UI
 * thread share activity and lastLoadTime. create returns a subclass whose attach, resume and
 * loadAd do nothing when com.google.a.a.a.a() returns true.
 */
package com.torlatra.torrent.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.torlatra.torrent.R;
import com.torlatra.torrent.util.DpConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AppodealNativeAdHelper extends AdHelper {
	
	/**
	 * Minimum gap between ad displays, so with ticks every 10 s an ad shows at most every third
	 * tick.
	 */
	private static final long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);
	private Activity activity;
	private Timer timer;
	private boolean refreshScheduled;
	private long lastLoadTime;
	private TimerTask refreshTask;
	
	private AppodealNativeAdHelper() {
		timer = new Timer();
		// With -1 the first elapsed time is far above 30 s, so the first loadAd shows a queued ad
		// at once.
		lastLoadTime = -1;
	}
	
	
	public static AppodealNativeAdHelper create() {
		if (com.google.a.a.a.a()) {
			return new NoOpAdHelper();
		}
		return new AppodealNativeAdHelper();
	}
	
	@Override
	public void attach(Activity activity) {
		super.attach(activity);
		this.activity = activity;
		TapeerBannerTask.showBanner(activity);
		loadAd();
	}

	public void resume() {
		Appodeal.onResume(activity, Appodeal.NATIVE);
		if (!refreshScheduled) {
        	loadAd();
		}
	}

	/**
	 * Clearing the flag lets the next resume or loadAd schedule a new task on the same timer.
	 */
	public void cancelRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		refreshScheduled = false;
	}

	@Override
	public void release() {
		super.release();
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		// A cancelled Timer rejects new tasks, so loadAd must not schedule again after release.
		timer.cancel();
		timer.purge();
		activity = null;
	}
	
	public void loadAd() {
		// Example: lastLoadTime 100000 and now 125000 gives 25000, below 30000, so nothing shows.
		// The tick at 135000 passes. lastLoadTime changes only when an ad is posted, so an empty
		// queue is retried on every tick.
		if (System.currentTimeMillis() - lastLoadTime >= REFRESH_INTERVAL_MS) {
			ArrayList<NativeAd> nativeAds = NativeAdQueue.getInstance().getNativeAds();
			Activity activity = this.activity;
			if (!nativeAds.isEmpty() && activity != null) {
				activity.runOnUiThread(new AttachNativeAdRunnable(nativeAds));
				lastLoadTime = System.currentTimeMillis();
			}
		}
			
		// The flag keeps repeated resume calls from adding duplicate repeating tasks; the first
		// run is 10 s away.
		if (!refreshScheduled) {
			refreshTask = new RefreshTask();
			timer.schedule(refreshTask, 10000, 10000);
			refreshScheduled = true;
		}
	}

	/**
	 * Runs on the Timer's own thread, not the UI thread.
	 */
	private class RefreshTask extends TimerTask {
		@Override
		public void run() {
			loadAd();
		}
	}

	private class AttachNativeAdRunnable implements Runnable {
		private final ArrayList<NativeAd> nativeAds;


		public AttachNativeAdRunnable(ArrayList<NativeAd> nativeAds) {
			this.nativeAds = nativeAds;
		}

		@Override
		public void run() {
			Activity activity = AppodealNativeAdHelper.this.activity;
			if (activity == null) {
				return;
			}
			// Shows the head of the shared list and removes it, then asks Appodeal to cache more
			// native ads.
			NativeAd nativeAd = nativeAds.get(0);
			AppodealNativeAdHelper.this.displayNativeAd(nativeAd);
			nativeAds.remove(nativeAd);
			Appodeal.cache(activity, Appodeal.NATIVE);
		}
	}
	
	private static class TapeerBannerTask implements Runnable {
		private static final String[] REGION_CODES = new String[] {
			"TH",
			"TR"
		};
		private final WeakReference<Activity> activityRef;
		private int retries = 0;
		
		private TapeerBannerTask(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		
		private static void showBanner(Activity activity) {
			activity.runOnUiThread(new TapeerBannerTask(activity));
		}
		
		@Override
		public void run() {
			// The weak reference keeps this pending runnable from holding a finished activity.
			Activity activity = activityRef.get();
			if (activity != null) {
				View bannerView = activity.findViewById(R.id.tapeer_banner);
				if (bannerView != null) {
					View containerView = activity.findViewById(R.id.ad_banner_container);
					containerView.getLayoutParams().height = DpConverter.dpToPx(50);
					bannerView.setVisibility(View.VISIBLE);
					bannerView.setOnClickListener(new OpenTapeerClickListener());
					// Once set up, clearing the reference makes any rerun do nothing.
					activityRef.clear();
				}
			}
		}
		
	}

	

	// Used when ads must stay disabled; all ad work is skipped.
	private static class NoOpAdHelper extends AppodealNativeAdHelper {
		private NoOpAdHelper() {
		}
		
		@Override
		public void attach(Activity activity) {
		}
		@Override
		public void resume() {
		}
		@Override
		public void loadAd() {
		}
	}



	
	private static class OpenTapeerClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.partnerapp&referrer=utm_source%3DTVP%26utm_medium%3DSmallBanner"));
			v.getContext().startActivity(intent);
		}
	}
}
