/*
 * Base activity that shows an app wall page in a web view. The page comes from either a markup
 * string or a request URL taken from the launching intent. A subclass calls oneTimeSetup first: it
 * reads the intent extras, and init checks that exactly one content source is given and stores it
 * with the base URL. The first getAdView call then creates the ad view and its web view and starts
 * the load, so oneTimeSetup must run before it. On a configuration change, the web view is removed
 * from the placeholder the subclass returns, and initUI runs again with the same ad view.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Activity for displaying AppWall 
 */
abstract class DisplayAppWallBase extends Activity {

	/**
	 * Intent extra keys read by oneTimeSetup and subclasses; when the markup cache key is present
	 * it takes precedence over the URL extra.
	 */
	public static final String APP_WALL_URL_EXTRA = "com.obderen.sdk.APP_WALL_URL_EXTRA";
	public static final String APP_WALL_BASE_URL_EXTRA = "com.obderen.sdk.APP_WALL_BASE_URL_EXTRA";
	public static final String APP_WALL_MARKUP_CACHE_EXTRA = "com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA";
	/**
	 * Not read in this class; the fullscreen subclass uses it to choose its border color.
	 */
	public static final String APP_WALL_CACHE_INDICATOR_ENABLED = "com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED";
	/**
	 * Treated as true when absent, so hardware acceleration is on unless the intent passes false.
	 */
	public static final String APP_WALL_ENABLE_HW_ACCEL_EXTRA = "com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA";

	protected static final String TAG = "obderen.DispAppWallBase";

	private ObderenWebView webView;
	private ObderenAdView adView;

	/**
	 * After a successful init exactly one of requestUrl and landingPageCache is non-null;
	 * getAdView chooses the load path by testing landingPageCache.
	 */
	private String requestUrl;
	private String landingPageCache;

	private String baseUrl;

	/**
	 * Ad view whose web view gets the activity's base URL, no caching, JavaScript on and high
	 * render priority, with scroll bars overlaid outside the content.
	 */
	public static class AppWallView extends ObderenAdView {

		@SuppressLint("SetJavaScriptEnabled")
		public AppWallView(Context context, String baseUrl) {
			super(context);

			ObderenWebView webView = getWebView();
			webView.baseUrl = baseUrl;
			
			// don't use cache
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// we need JavaScript
			webView.getSettings().setJavaScriptEnabled(true);
			// render with high priority
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
			
			setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}

	}

	/**
	 * Finishing only asks the activity to close, so the caller continues running after this
	 * returns.
	 */
	private void connectivityCheck() {
		if (!NetworkState.isConnected(this)) {
			ObderenLogger.i(TAG, "No internet connection for AppWall display ... finishing()");
			finish();
		}
	}


	/**
	 * set up window
	 */
	protected void oneTimeSetup() {

		Intent myIntent=getIntent();

		// The cache branch wins whenever its key exists, so init always receives one null content
		// argument; if that extra is present but holds null, init throws because both sources are
		// then null.
		if (myIntent.hasExtra(APP_WALL_MARKUP_CACHE_EXTRA)) {
			// AppWall markup is cached in memory
			String markupCachedKey = myIntent.getStringExtra(APP_WALL_MARKUP_CACHE_EXTRA);
			String baseUrl = myIntent.getStringExtra(APP_WALL_BASE_URL_EXTRA);
			this.init(baseUrl, markupCachedKey, null);
		} else {
			// Use display URL passed as extra to load Ad markup
			String baseUrl = myIntent.getStringExtra(APP_WALL_BASE_URL_EXTRA);
			String displayUrl = myIntent.getStringExtra(APP_WALL_URL_EXTRA);
			this.init(baseUrl, null, displayUrl);
		}
		
		if (myIntent.getBooleanExtra(APP_WALL_ENABLE_HW_ACCEL_EXTRA, true) == true) {
			enableHardwareAccel(getWindow());
		}
	}

	/**
	 * Enable hardware acceleration for the given window if the device is capable
	 * @param window
	 */
	@SuppressLint("InlinedApi")
	public static void enableHardwareAccel(Window window) {
		// FLAG_HARDWARE_ACCELERATED exists from Honeycomb (API 11); on older releases this method
		// does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		window.setFlags(
    				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
    				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
    				);
    		ObderenLogger.i(TAG, "Use hardware acceleration has been enabled for AppWall window");
	    }
	}
	
	/**
	 * Validates the sources before storing anything: (base, markup, null) and (base, null, url)
	 * pass, while (base, null, null), (base, markup, url) and a null base throw
	 * IllegalStateException. The connectivity check runs before the fields are set.
	 */
	private void init(String baseUrl, String landingPageCache, String requestUrl) {

		if (baseUrl == null) {
			throw new IllegalStateException("Base URL must be supplied to init()");
		}
		if ((landingPageCache != null) && (requestUrl != null)) {
			throw new IllegalStateException("Either landing page cache or request URL should be supplied, but not both");
		}
		if ((landingPageCache == null) && (requestUrl == null)) {
			throw new IllegalStateException("Landing page cache or request URL must be supplied");
		}

		this.connectivityCheck();

		this.baseUrl = baseUrl;

		this.landingPageCache = landingPageCache;
		this.requestUrl = requestUrl;
	}


	/**
	 * @return the adView
	 */
	public ObderenAdView getAdView() {
		// The first call builds the view and starts loading; later calls return the same instance,
		// so the repeated getAdView calls in a subclass's initUI do not reload the page.
		if (adView != null) {
			return adView;
		}

		adView = createAdView();
		// The inner web view is kept for state saving, isLoading and detaching on configuration
		// change.
		webView = adView.getWebView();

		// if we have cached markup passed as a parameter in intent
		if (this.landingPageCache != null) {
			// The stored string is handed to the web view as the HTML itself, and baseUrl resolves
			// its relative links.
			loadWebView(webView, this.landingPageCache, baseUrl);
		} else { 	// otherwise use request URL
			loadWebView(webView, this.requestUrl);
		}

		return adView;
	}

	public static void loadWebView(WebView webView, String cachedMarkup, String baseUrl) {
		ObderenLogger.i(TAG, "Loading AppWall using cached markup");
		// Loads the string as UTF-8 HTML; the null last argument means no history URL is recorded.
		webView.loadDataWithBaseURL(baseUrl, cachedMarkup, "text/html", "utf-8", null);
	}

	public static void loadWebView(WebView webView, String requestUrl) {
		
		ObderenLogger.i(TAG, "Loading AppWall using request URL: " + requestUrl);
		webView.loadUrl(requestUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private ObderenAdView createAdView() {

		// Uses baseUrl, so init must already have stored it.
		ObderenAdView adView = new AppWallView(this, this.baseUrl);

		// force window to fullscreen
		ViewGroup.LayoutParams lp = this.getWindow().getAttributes();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);

		this.adView = adView;

		return adView;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// remove Ad View from placeholder
		if (this.webView != null) {
			// Skipped when no web view exists yet or the subclass has no placeholder.
			if (this.getWebViewPlaceholder() != null) {
				this.getWebViewPlaceholder().removeView(this.webView);
			}
		}

		ObderenLogger.d(TAG, "Reconfiguring .... ");
		super.onConfigurationChanged(newConfig);

		ObderenLogger.d(TAG, "Configuration Change");
		// The subclass re-attaches or re-lays-out the existing ad view; no new load is started.
		initUI();

		return;
	}



	/**
	 * Implementations place getAdView's view into their layout; it runs once at start-up from the
	 * subclass and again on each configuration change.
	 */
	protected abstract void initUI();

	/**
	 * The container the web view is removed from on configuration change; may be null.
	 */
	protected abstract ViewGroup getWebViewPlaceholder();



	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ObderenLogger.d("com.obderen.sdk", "Saving WebView state");
		// Writes the web view's history into the same bundle that onRestoreInstanceState later
		// hands back.
		webView.saveState(outState);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ObderenLogger.d("com.obderen.sdk", "Restoring WebView state");
		webView.restoreState(savedInstanceState);
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * @return true if the content of the activity hasn't been fully loaded yet 
	 */
	public boolean isLoading() {
		// Before the first getAdView call there is no web view, which counts as not loading.
		if (this.webView == null) {
			return false;
		} else {
			return this.webView.isLoading();
		}
	}
	
	public String getBaseUrl() {
		return this.baseUrl;
	}
	
}
