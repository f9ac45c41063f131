package com.quaretec.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaretec.common.Utility;
import com.quaretec.data.RequestData;
import com.quaretec.listener.AdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The InterstitialAd class provides the ability to show ads that take up the
 * screen space.
 * <p>
 * The ad is shown on an overlay WebView, together with a countdown label.
 * A close button allows the user to close the ad and continue using the app.
 * The button can be set to use an image specified by the client application.
 * <p>
 * The basic operation of the InterstitialAd class is as follows:
 * <ul>
 * <li>Create a new object, passing it the Activity whose view holds all 
 * views presented to the user, and the ad ID.</li>
 * <li>Instantiate and assign a {@link com.quaretec.listener.AdListener AdListener} 
 * object created by the client application.</li> 
 * <li>Call the getAd event on the instantiated object. You have the option 
 * with passing a {@link com.quaretec.data.RequestData RequestData} object, 
 * containing information useful to targeting.
 * <li>When the {@link com.quaretec.listener.AdListener#onAdDownloaded() 
 * onAdDownloaded} event is triggered, you can call the show() event to display 
 * the ad.</li>
 * </ul>
 */

public class InterstitialAd extends Dialog {
	private static final String COUNT_DOWN_MSG = "Skip this ad in ";
	
	/**
	 * 200,000,000 ns equals 200 ms.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 200000000; // in nanosecond
	
	/**
	 * Also the minimum that setCountDownTime accepts.
	 */
	private static final int DEFAULT_COUNT_DOWN_SECONDS = 8;	// in seconds
	
	/**
	 * Computed once, when the class is loaded.
	 */
	private static final String ADSIZE_CODE = AdSize.getAdSizeCode(AdSize.INTERSTITIAL);
	
	private CountDownTimer mCountDownTimer;
	
	AdListener mAdListener;
	
	private Activity mActivity;
	
	private String mId;
	
	private int mCountDownSeconds;

	TextView mCountDownLabel, mLoadingLabel;
	
	ImageView mCloseImage;
	
	WebView mWebView;
	
	private RelativeLayout mLayout;
	
	Map mCookies;
	
	private InterstitialGetUrlTask mGetURLTask = null;
	
	private long last_back_pressed_time;
	
	/**
	 * Instantiate a InterstitialAd with an empty ad ID.
	 * @param context This context.
	 */
	public InterstitialAd(Activity context) {
		// Theme 0 selects the Dialog's default theme. An empty id is sent unless setId-style
		// changes occur elsewhere, since mId is never reassigned here.
		this(context, 0, "");
	}
	/**
	 * Instantiate a InterstitialAd with the given ad ID.
	 * @param context This context.
	 * @param id The ad ID.
	 */
	public InterstitialAd(Activity context, String id) {
		this(context, 0, id);
	}
	
	public InterstitialAd(Activity context, int theme, String id) {
		super(context, theme);
		mActivity = context;
		mId = id;
		
		mCookies = new HashMap();
		mCountDownSeconds = DEFAULT_COUNT_DOWN_SECONDS;
		// The timer takes milliseconds. The default 8 s gives an 8000 ms total with a tick every
		// 1000 ms.
		mCountDownTimer = new InterstitialCountDownTimer(this, mCountDownSeconds * 1000, 1000);

		createView();
	}
	
	/**
	 * Create and set up all ui widgets
	 */
	private void createView() {
		mLayout = new RelativeLayout(mActivity); 
	    mLayout.setBackgroundColor(0);
	    
	    // Main ad webview
	    mWebView = new WebView(mActivity);
	    // setupWebView reads mWebView directly, so mWebView must be assigned before this call.
	    setupWebView(mWebView);	    
	    
	    // Set the layoutparams
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    // Add the main webview
	    mLayout.addView(mWebView, params);
		    
	    // Close button
	    mCloseImage = new ImageView(mActivity);
		mCloseImage.setImageResource(android.R.drawable.ic_delete);
		mCloseImage.setOnClickListener(new CloseButtonListener(this));		
		// Set the layoutparams
	    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    mLayout.addView(mCloseImage, closeParams);
	    // Starts hidden. Back presses only close the dialog while this is visible.
	    mCloseImage.setVisibility(View.INVISIBLE);
		    
	    // Count down label at top
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // We want countdown to be align at top and center
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(10, 10, 10, 10);   
	    mCountDownLabel = new TextView(mActivity);
	    // Semi-transparent black behind the white text.
	    mCountDownLabel.setBackgroundColor(Color.parseColor("#88000000"));
	    mCountDownLabel.setTextColor(Color.WHITE);
	    mCountDownLabel.setTextSize(12.0f); 
	    mCountDownLabel.setTypeface(Typeface.DEFAULT_BOLD);
	    mCountDownLabel.setTypeface(null, Typeface.ITALIC);
	    mCountDownLabel.setPadding(10, 10, 10, 10);
	    // Add the count down label
	    mLayout.addView(mCountDownLabel, params);
	    mCountDownLabel.setVisibility(View.INVISIBLE);
	    
	    // Loading label at bottom
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // We want loading be align at bottom and center
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(10, 10, 10, 10);   
		mLoadingLabel = new TextView(mActivity);
		mLoadingLabel.setBackgroundColor(Color.parseColor("#88000000"));
		mLoadingLabel.setTextColor(Color.WHITE);
		mLoadingLabel.setTextSize(12.0f); 
		mLoadingLabel.setTypeface(Typeface.DEFAULT_BOLD);
		mLoadingLabel.setTypeface(null, Typeface.ITALIC);
		mLoadingLabel.setPadding(10, 10, 10, 10);
	    // Add the loading label
		mLayout.addView(mLoadingLabel, params);
		mLoadingLabel.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Set the time in seconds for the count down timer
	 * @param seconds
	 */
	public void setCountDownTime(int seconds) {
		// Values below the default are raised to it. For example, 5 becomes 8, while 12 stays 12.
		if (seconds < DEFAULT_COUNT_DOWN_SECONDS) {
			mCountDownSeconds = DEFAULT_COUNT_DOWN_SECONDS;
		} else {
			mCountDownSeconds = seconds;
		}		
		
		// Stop the old timer
		if (mCountDownTimer != null) {
			// Cancelled before it is replaced, so the old timer cannot keep delivering ticks.
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		// and create the new one
		mCountDownTimer = new InterstitialCountDownTimer(this, mCountDownSeconds * 1000, 1000);
		
		Log.d("AdsAndroidLib", "Count down timer set to " + mCountDownSeconds + " seconds.");
	}
	
	/**
	 * Set the ad listener, which handles various Ad related callback.
	 * @param listener
	 */
	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}
	
	/**
	 * Set the image resource for the close button.
	 * @param id
	 */
	public void setCloseImageResource(int id) {
		mCloseImage.setImageResource(id);
	}
	
	/**
	 * Method to retrieve a Ad creative. 
	 * @param data The request data object containing data useful for targeting included
	 *  		   demographic, location, etc.
	 */
	public void getAd(RequestData data) {
		
		 // Construct the ad request with the desired Ad site ID
		String htmlRequest = Utility.getAdRequestURL(mId, ADSIZE_CODE, data, mActivity);
		
		mGetURLTask = new InterstitialGetUrlTask(this);
		
		mGetURLTask.execute(htmlRequest);
	}
	
	// Overloading the getAd() method
	public void getAd() {
		// Sends the request without targeting data.
		getAd(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(mLayout);
		// Applied after the content is set so the dialog window fills the screen.
		this.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Show the interstitial ad in full screen and start the countdown timer.
	 * 
	 */
	public void show() { 
		// The first show() runs onCreate, which installs mLayout. That must happen before the
		// label is updated.
		super.show();
		Utility.startWebView(mWebView);
		// Cancelling first restarts the countdown from its full length on every show().
		mCountDownTimer.cancel();
		mCountDownLabel.setText(COUNT_DOWN_MSG + " " + mCountDownSeconds + " ... ");
	    mCountDownLabel.setVisibility(View.VISIBLE);
		mCountDownTimer.start(); 

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops the web view and timer whenever the dialog is stopped, not just when hide() is
		// called.
		stopAd();
	}
	/**
	 * Called when the user presses back button. The dialog is only closed when the
	 * close button is visible; otherwise a single press navigates back in the
	 * webview history if possible.
	 * 
	 */
	@Override
	public void onBackPressed() {
		long current_time = System.nanoTime();
		
		// Presses are timed with the monotonic nanoTime clock. Two presses within 200 ms count as
		// a double press.
		if (current_time - last_back_pressed_time <= DOUBLE_PRESS_INTERVAL) {
			// double pressed
			Log.e("AdsAndroidLib", "double pressed");
			if (mCloseImage.getVisibility() == View.VISIBLE )
			super.onBackPressed();
		} else {
			// A single press first steps back through the ad's page history. It only closes the
			// dialog when there is no history and the close button is visible.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else if (mCloseImage.getVisibility() == View.VISIBLE )
				super.onBackPressed();
		}
		
		// Updated on every press, so in a fast run of presses each one is compared with the press
		// just before it.
		last_back_pressed_time = current_time;		
	}
	
	/**
	 * Hide the full screen ad.
	 * 
	 */
	public void hide() {
		super.hide();
		stopAd();
	}
	/**
	 * Stop the webview and the countdown timer, and hide the close button
	 * and countdown label.
	 * 
	 */
	private void stopAd() {
		Utility.stopWebView(mWebView);
		mCountDownTimer.cancel();
	    mCloseImage.setVisibility(View.INVISIBLE);
	    mCountDownLabel.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stop the full screen ad and call the ad close event.
	 * 
	 */	
	final void CloseAd() {
		stopAd();
		// setAdListener must have been called before the close button is clicked.
		mAdListener.onAdClose();
	}
	
	private void setupWebView(WebView webview) {     
	    
	    webview.setBackgroundColor(0);
	    
	    webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    webview.setScrollbarFadingEnabled(false);
	    WebSettings webSettings = webview.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    // Wide viewport, zoomable content
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
	    
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setAppCacheEnabled(true);
	    webSettings.setDatabaseEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    // Uses mWebView rather than the parameter, so it relies on the precondition set in
	    // createView.
	    webSettings.setGeolocationDatabasePath(mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
	    
	    webview.setWebViewClient(new InterstitialWebViewClient(this));
	    mWebView.setWebChromeClient(new InterstitialWebChromeClient(this));
	}
	
}
