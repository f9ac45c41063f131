package com.velroza.uroqjkfvu228687;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * AirpushMopub360Banner class allows you to serve Banner ads.
 */


	public class AirpushMopub360Banner extends CustomEventBanner implements AdListener { 
	 private static String tag = "MoPub";	
	 private  Context  context;
	 private CustomEventBannerListener listener;
	 private View bannerView;
	 private AdManager adManager;	 
	 /**
	  * Static, so one controller is shared by every banner instance. It must be set through
	  * setAdViewController before loadBanner, or each load fails with ADAPTER_CONFIGURATION_ERROR.
	  */
	 private static AdViewController viewController;
	 
	 /**
	 * You need to call this method before you load Banner Ad.
	 */	
	public static void setAdViewController(AdViewController adViewController) {
		viewController = adViewController;
	}
	
	/**
	 * This method is used to get the AdViewController.
	 */	
	static AdViewController getAdViewController(){
		return viewController;
	}
	
	
	@Override
	protected void onInvalidate() {
		Log.d(tag, "invalidate");
		// Removal runs only if a load got far enough to create an AdManager.
		if(adManager != null ) {
			if (context != null) {
			   AirpushMopub360Banner.remove360BannerAd((Activity)context);			
			}
			
		}
	}
		
	
	@Override
	protected final void loadBanner(Context context, CustomEventBannerListener listener,Map localExtras, Map serverExtras) {
		this.context = context;
		this.listener = listener;
		// placement_id must be a numeric String, for example "1234" becomes 1234. If the key is
		// missing, the placement id already in AdConfig stays. Null extras, a non-String value or
		// non-numeric text are caught, and the current id is kept and logged.
		try{		
			// get placementId from mopub dashboard and set it in Airpush
			if (serverExtras.get("placement_id") != null) {
				int placementId = Integer.parseInt((String) serverExtras.get("placement_id"));	
				AdConfig.setPlacementId(placementId);
				Log.d(tag, "placement id from dashboard is " + placementId);							
			}																
		} catch(Exception e) {
			Log.w(tag, "Incorrect placement id received, using: " + AdConfig.getPlacementId());
		}	
		
		// The controller is checked before the OS version, so a missing controller is reported
		// even on old devices.
		if ( viewController == null ) {			
			Log.w(tag, "AdViewController not set, please call AirpushBanner.setAdViewController(AdViewController) before loadAd() method.");
			if (this.listener != null) {
			   this.listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);			
			}			
		}		
		else if(Build.VERSION.SDK_INT < 9) {
			Log.w(tag, "Airpush Ads require Android 2.3 or later version.");
			if (this.listener != null) {
			   this.listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);			
			}			
		}
		else {				
			AirpushLogger.logInit(tag);
			// This empty View is what MoPub receives in onBannerLoaded. It is created before the
			// load starts so that a successful load never passes null.
			bannerView = new View(this.context);
			AdConfig.setAdListener(this);	
			adManager = new AdManager((Activity) this.context);				
			adManager.loadBanner((Activity) this.context);
		}
	}
	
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
		if(this.listener != null) {
			Log.d(tag,"Airpush Integration error...");			
			this.listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}
	
	
	/**
	 * This method is called in your app if an Ad error has occurred.
	 */
	@Override
	public void onAdError(String errorMessage) {
		if(this.listener != null) {
			Log.d(tag,"Airpush banner Ad error...");			
			this.listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}
	
	
	/**
	 * This method is called in your app if the ad is not available.
	 */
	@Override
	public void noAdListener() {
		if(this.listener != null) {
			Log.d(tag,"Airpush banner Ads not available");
			this.listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	
	/**
	 * This method is called when ad is shown . 
	 */
	@Override
	public void onAdShowing() {
	}
	
	
	
	/**
	 * This method is called when the ad is closed.
	 */
	@Override
	public void onAdClosed() {
	}

	
	
	/**
	 * This method is called when an Ad starts Loading.
	 */
	@Override
	public void onAdLoadingListener(){
		Log.d(tag, "Airpush banner Ad loading...");		
	}

	
	/**
	 * This method is called when the ad is loaded.
	 */
	@Override
	public void onAdLoadedListener() {
		if(this.listener != null) {
			this.listener.onBannerLoaded(bannerView);							
			Log.d(tag, "Airpush banner Ad loaded successfully. Showing ad...");
		}		
	}
	
	
	
	/**
	 * This method is called when the ad is closed.
	 */
	@Override
	public void onCloseListener() { 
		Log.d(tag, "Airpush banner Ad closed");		
	}
	
	
	/**
	 * This method is called when the ad is expanded.
	 */
	@Override
	public void onAdExpandedListner() {
		if(this.listener != null) {		
			Log.d(tag, "Airpush banner Ad expanded successfully. Showing expanded ad...");
			this.listener.onBannerExpanded();			
		}
	}
	
	
	
	/**
	 * This method is called when the ad is clicked.
	 */
	@Override
	public void onAdClickedListener() {
		if(this.listener != null) {		
			Log.d(tag, "Airpush banner Ad clicked...");
			this.listener.onBannerClicked();
			// MoPub is told of the click before the AdManager handles it. The context must still
			// be an Activity.
			adManager.onBannerClick((Activity) context);
		}
	}
	
	
	
	
	/**
	 * This method is used to remove the Banner 360 ad.
	 */
	public static void remove360BannerAd(Activity activity)
	{
		// Fixed id under which the banner image is looked up inside the activity's content frame.
		int bannerSpecialHashCode = 439759797;
		try {
			// The inner catch covers a null activity, a missing content view or a view of another
			// type. The layout removal below still runs after any of these.
			try {
				FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
				ImageView bannerImageView = (ImageView) content.findViewById(bannerSpecialHashCode);

				if (bannerImageView != null)
				{
					content.removeView(bannerImageView);
				}
			} catch (Throwable e){
				// the banner image may be missing; ignored
			}

			if (activity != null) {
				// The layout is found by a fixed id and detached from whatever parent holds it.
				// Any failure here is logged by the outer catch and not rethrown.
				RelativeLayout layout = (RelativeLayout) activity.findViewById(70700);
				if (layout != null) {
					ViewGroup parent = (ViewGroup) layout.getParent();
					parent.removeView(layout);	
				}
			}
		}

		catch (Exception ex) {
			Log.e(tag, "Error while removing banner 360 ad.");
		}
	}
}
