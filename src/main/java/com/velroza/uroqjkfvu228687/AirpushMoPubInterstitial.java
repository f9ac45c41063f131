package com.velroza.uroqjkfvu228687;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * AirpushMoPubInterstitial class allows you to serve Interstitial ads.
 */

	public class AirpushMoPubInterstitial extends CustomEventInterstitial implements AdListener {
	 private static String tag = "MoPub";
	private Context context;	
	private CustomEventInterstitialListener listener;
	private AdManager adManager;	
	
	@Override
	protected final  void loadInterstitial(Context context,CustomEventInterstitialListener listener,Map localExtras, Map serverExtras)	{
//		ignored localExtras& serverExtras here.
		this.context = context;	
		this.listener = listener;
		// SDK_INT 9 is Android 2.3, as the log text says. Below it the load fails with
		// ADAPTER_CONFIGURATION_ERROR and no AdManager is created.
		if(Build.VERSION.SDK_INT < 9) {
			Log.w(tag, "Airpush ads require Android 2.3 or later version.");
			if (this.listener != null) {
		       this.listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			}
		}
		else {
			AirpushLogger.logInit(tag);
			// Registered before loadAd so that callbacks raised while loading reach this instance.
			AdConfig.setAdListener(this);	
			// The context must be an Activity; any other Context throws ClassCastException here.
			adManager = new AdManager((Activity) this.context);
			adManager.loadAd(AdConfig.AdType.smartwall);
		}
	}

	@Override
	protected void onInvalidate() {
		if (AdConfig.getAdListener() == this) {
			AdConfig.setAdListener(null);
		}
		this.listener = null;
		this.context = null;
		adManager = null;
	}

	@Override
	protected void showInterstitial() {}

	
	/**
	 * This method is called when ad is cached.
	 */
	@Override
	public void onAdCached(AdConfig.AdType adType) {}

	/**
	 * This method is called in your app if an Integration error has occurred.
	 */
	@Override
	public void onIntegrationError(String errorMessage) {
		// Integration errors, ad errors and no-ad all report NETWORK_NO_FILL, so MoPub cannot tell
		// them apart.
		if(this.listener != null) {
			Log.d(tag,"Airpush Integration Error");			
			this.listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}
	/**
	 * This method is called in your app if an Ad error has occurred.
	 */
	@Override
	public void onAdError(String errorMessage) {
		if(this.listener != null) {
			Log.d(tag,"Airpush Integration Error");			
			this.listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	/**
	 * This method is called in your app if the ad is not available.
	 */
	@Override
	public void noAdListener() {
		if(this.listener != null) {
			Log.d(tag,"Airpush Ads not available...");
			this.listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	/**
	 * This method is called when ad is shown . 
	 */
	@Override
	public void onAdShowing() {
		if(this.listener != null) {
			Log.d(tag,"Airpush Interstitial showing");
			this.listener.onInterstitialShown();
		}
	}
	
	/**
	 * This method is called when the ad is closed.
	 */
	@Override
	public void onAdClosed() {
		if(this.listener != null) {
			Log.d(tag,"Airpush Interstitial closed");			
			this.listener.onInterstitialDismissed();
		}
	}

	/**
	 * This method is called when an Ad starts Loading.
	 */
	@Override
	public void onAdLoadingListener(){
		Log.d(tag,"Airpush Interstitial Ad loading...");
	}
	/**
	 * This method is called when the ad is loaded.
	 */
	@Override
	public void onAdLoadedListener() {
		if(this.listener != null) {
			this.listener.onInterstitialLoaded();
		}
	}
	@Override
	public void onCloseListener() {}
	@Override
	public void onAdExpandedListner() {}
	@Override
	public void onAdClickedListener() {}
}
