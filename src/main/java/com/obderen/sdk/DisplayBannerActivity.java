/*
 * Activity that shows a banner ad as a dimmed panel over the previous screen. onCreate reads the
 * markup, cached markup and size from the intent and prefers the cached markup. It then dims the
 * window and calls displayBanner. displayBanner gets the banner view through a BannerAdHelper that
 * is created once and reused, adds a close button and sets that view as content. initUI then puts
 * the helper's web view into the placeholder if it has no parent. On rotation the web view is
 * detached and the same displayBanner path runs again with the existing helper.
 */
package com.obderen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DisplayBannerActivity extends Activity {

	public static final String BANNER_MARKUP_EXTRA = 
			"com.obderen.sdk.BANNER_MARKUP_EXTRA";
	public static final String BANNER_MARKUP_CACHED_EXTRA = 
			"com.obderen.sdk.BANNER_MARKUP_CACHED_EXTRA";
	public static final String BANNER_CACHE_INDICATOR_ENABLED = 
			"com.obderen.sdk.BANNER_CACHE_INDICATOR_ENABLED";
	public static final String BANNER_INTERSTITIAL_SIZE_EXTRA = 
			"com.obderen.sdk.BANNER_INTERSTITIAL_SIZE_EXTRA";
	private static final String TAG = "obderen.DisplayBannerAct";	

	private int interstitialW;
	private int interstitialH;

	private int borderColor;
	/**
	 * initUI looks up the placeholder by this id inside the content set in displayBanner.
	 */
	private static final int VIEW_ID_WEBVIEW_PLACEHOLDER = 2;
	private static final int VIEW_ID_TOP_LEVEL = 1;
	
	BannerAdSize bannerAdSize;
	protected WebView webView;
	boolean indicatorEnabled;
	String markup;
	protected RelativeLayout webViewPlaceholder;
	protected ObderenAdView adView;
	BannerAd bannerAd;
	BannerAdResult bannerAdResult;
	String bannerMarkup;
	String bannerMarkupCached;
	BannerAdHelper bannerAdHelper;

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		// The theme is set before super.onCreate so it applies to this activity's window.
		setTheme(android.R.style.Theme_Panel);

		super.onCreate( savedInstanceState );

		if (!NetworkState.isConnected(this)) {
			ObderenLogger.i(TAG, "No internet connection for Banner display ... finishing()");
			finish();
		}

		Intent myIntent = getIntent();

		bannerMarkupCached = myIntent.getStringExtra(BANNER_MARKUP_CACHED_EXTRA);
		bannerMarkup = myIntent.getStringExtra(BANNER_MARKUP_EXTRA);
		this.bannerAdSize = myIntent.getParcelableExtra(BANNER_INTERSTITIAL_SIZE_EXTRA);


		// Chooses the markup: with both extras set the cached one is used, with only
		// BANNER_MARKUP_EXTRA that one is used, and with neither the value is null.
		markup = this.bannerMarkup;
		//if we have cached markup passed as a parameter in intent
		if(bannerMarkupCached!=null){
				markup = bannerMarkupCached;
				ObderenLogger.i(TAG, "Loading interstitial using cached markup");
		}

		// The window is dimmed before any content view is set.
		this.dimWindow();
		displayBanner();
}
    
	
	
	protected void displayBanner() {
		bannerAd = new BannerAd(true);
		bannerAd.bannerAdSize = this.bannerAdSize; 
		// Defaults to false and is re-read on each call, including after rotation.
		this.indicatorEnabled = getIntent().getBooleanExtra(BANNER_CACHE_INDICATOR_ENABLED, false);

		interstitialW = bannerAd.bannerAdSize.getWidth();
		interstitialH = bannerAd.bannerAdSize.getHeight();

		// Built only on the first call with the markup chosen in onCreate; rotation reuses it
		// instead of building a new one.
		if (bannerAdHelper == null) {
			bannerAdHelper = new BannerAdHelper(this, bannerAd, markup);
		}
		
		//Try to reuse banner
		bannerAd.setBannerAdHelper(bannerAdHelper);
		
		bannerAdResult = bannerAdHelper.getBannerAd(bannerAd.bannerAdSize, indicatorEnabled);
		bannerAd.willAppear();
		View bannerView = bannerAdResult.getView();

		// The cast requires the result view to be a FrameLayout, because addCloseButton positions
		// the button with frame gravity and margins.
		FrameLayout baseLayout = (FrameLayout) bannerView;
		addCloseButton(baseLayout);
		
		setContentView(bannerView);
		initUI();
	}

	/**
	 * Pads the banner by half the button size on every side and pulls the button out by the same
	 * half with negative margins, so the button straddles the top-right corner. For example, a
	 * 40x40 image gives 20 px padding with top and right margins of -20. If the image fails to
	 * load the sizes are 0, so there is no padding and no offset.
	 */
	protected void addCloseButton(FrameLayout baseLayout) {
		// close button
		if (baseLayout == null) {
			ObderenLogger.w(TAG, "Couldn't add close button. No view provided.");
		} else {
			Bitmap closeButtonImage = DrawingUtils.loadCloseButton(this);

			int closeBtnWidth = closeButtonImage != null ? closeButtonImage.getWidth() : 0;
			int closeBtnHeight = closeButtonImage != null ? closeButtonImage.getHeight() : 0;
			
			baseLayout.setPadding(
					closeBtnWidth / 2, 
					closeBtnHeight /2, 
					closeBtnWidth / 2, 
					closeBtnHeight / 2);

			ImageView closeButton = new ImageView(this);
			closeButton.setImageBitmap(closeButtonImage);
			closeButton.setPadding(0, 0, 0, 0);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			android.widget.FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			// RIGHT with no vertical part leaves the frame's default top alignment, which places
			// the button at the top-right.
			flp.gravity = Gravity.RIGHT;

			flp.setMargins(
					0, 
					-closeBtnHeight/2, 
					-closeBtnWidth/2, 
					0);

			baseLayout.addView(closeButton, flp);
		}
	}

	protected void dimWindow() {
		// dim background
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims what lies behind to 62.5%; this takes effect only with FLAG_DIM_BEHIND, which is
		// added next.
		params.dimAmount = 0.625f;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// remove Ad View from placeholder
		if (this.webView != null) {
			// Detaching lets the rebuilt banner take the web view again, because initUI adds it
			// only when it has no parent.
			this.webViewPlaceholder.removeView(this.webView);
		}

		ObderenLogger.i(TAG, "Reconfiguring .... ");
		super.onConfigurationChanged(newConfig);


		if (bannerAdResult != null) {
			// Notifies the current result before the banner is rebuilt, with both arguments passed
			// as 0.
			bannerAdResult.willRotateToInterfaceOrientation(0,0);
		}
		
		ObderenLogger.i(TAG, "Configuration Change");
		displayBanner();

		return;
	}



	public void initUI() {
		webViewPlaceholder = (RelativeLayout)findViewById(VIEW_ID_WEBVIEW_PLACEHOLDER);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.setMargins(
				0, 
				0, 
				0, 
				0);

		// Taken from the helper's adView on the first call only; later calls keep the same web
		// view.
		if (webView == null) {
			adView = bannerAdHelper.adView;
			webView = adView.getWebView();
		}

		// Adding a view that still has a parent throws IllegalStateException, so the web view is
		// added only when detached.
		if (this.webView.getParent() == null) {
			this.webViewPlaceholder.addView(this.webView, lp);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ObderenLogger.i(TAG, "Saving WebView state");
		// Saves the web view's history into the bundle for onRestoreInstanceState.
		webView.saveState(outState);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ObderenLogger.i(TAG, "Restoring WebView state");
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

}
