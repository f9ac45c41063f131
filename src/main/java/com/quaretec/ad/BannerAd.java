package com.quaretec.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quaretec.common.Utility;
import com.quaretec.deviceinfo.DeviceInfoBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The BannerAd class represents a traditional ad format in a rectangular space
 * that floats on top of an application.
 * <p>
 * An ad can be programatically controller, where you would create an instance
 * of BannerAd on a Layout instance. You can also use the xml layout widget.
 * <p>
 * Below is an example of how to implement the class, using an XML layout:
 * <p>
 * <pre>{@code
 * <LinearLayout xmlns:android="http://schemas.android.com/apk/res/android" 
 *     android:layout_width="fill_parent"
 *     android:layout_height="fill_parent"
 *     android:orientation="vertical" >
 *         
 *     <com.quaretec.ad.BannerAd
 *         style="@style/ad_banner_320x50"
 *         android:id="@+id/siteAd"
 *         ads:Id="Your_Site_Id"
 *         ads:AdSize="BANNER_320x50"
 *         />
 *     
 * </LinearLayout>
 * }</pre>
 * <p>
 * Note the custom xml namespace as required by Android. The Id and AdSize
 * attributes are read from the library's own ads namespace.
 * <p>
 *  Also note that you need to create a style reference like the following:
 *   <p>
 * <pre>{@code
 * 
 *     <com.quaretec.ad.BannerAd
 *         style="@style/ad_banner_320x50"
 *         android:id="@+id/siteAd"
 *         ads:Id="Your_Site_Id"
 *         ads:AdSize="BANNER_320x50"
 *         />
 * 
 * }</pre>
 * <p>
 * Below is an example style definition in the /res/values/style.xml file:
 * <p>
 * <pre>{@code
 * 
 *     <style name="ad_banner_320x50">
 *             <item name="android:layout_height">50dip</item>
 *             <item name="android:layout_width">320dip</item>
 *     </style>
 * 
 * }</pre>
 * <p>
 * 
 */

public class BannerAd extends WebView {
	
	/**
	 * Use this constant to assign an ad frequency from within the xml layout. 
	 * <p>
	 * Example: ads:AdFrequency="15"
	 */
	public static final String AD_FREQUENCY = "AdFrequency";
	
	/**
	 * Use this constant to assign an ad ID from within the xml layout.
	 * <p>
	 * Example: ads:Id="Your_Site_Id"
	 */
	public static final String AD_ID = "Id";
	
	/**
	 * Use this constant to assign an ad size from within the xml layout.
	 * <p>
	 * Example: ads:AdSize="BANNER_320x50"
	 */
	public static final String AD_SIZE = "AdSize";
	
	/**
	 * Sentinel value for mFrequency meaning no refresh frequency has been set.
	 */
	private static final int INVALID_FREQ = -1;
	/**
	 * The ad size. Use values from the {@link AdSize} enumeration to specify 
	 * this member.
	 */
	AdSize mSize;
	/**
	 * The ad slot ID.
	 * <p>
	 * Use the constant {@link com.quaretec.ad.BannerAd#AD_ID AD_ID} to set 
	 * from within the xml layout.
	 */
	String mId;
	
	/**
	 * Assigned by both constructors.
	 */
	Context mContext;
	
	/**
	 * Raw map, created fresh in initialize() for each banner.
	 */
	Map mCookies;
	
	private int ratio;
	
	/**
	 * The task used to retrieve the Ad creative.
	 */
	BannerGetUrlTask mGetURLTask = null;
	
	/**
	 * The handler associated with the UI thread
	 */
	Handler mUpdateAdHandler = new Handler();
	
	/**
	 * The refresh frequency of the ad creative.
	 * <p>
	 * Use the constant {@link com.quaretec.ad.BannerAd#AD_FREQUENCY AD_FREQUENCY} to set 
	 * from within the xml layout.
	 */
	int mFrequency;
	
	/**
	 * This same instance is posted and removed, so removeCallbacks in onPause matches every
	 * pending post.
	 */
	private Runnable mUpdateAdTimer;
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Layout tools run in edit mode, where the constructors skip setup and mSize stays unset.
		// Standard WebView measuring is used instead.
		if (isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (mSize == null) {
	            this.setMeasuredDimension(0, 0);
	            return;
	        }
			// The ad size's dp dimensions are converted to pixels for the current display, so the
			// view is measured at a fixed size whatever the parent offers.
			AdDimension dim = AdSize.getAdSizeDimension(mSize);		
			
			int measuredWidth = Utility.dpiToPixels(getContext(), dim.width);
			int measuredHeight = Utility.dpiToPixels(getContext(), dim.height);
			
			super.setMeasuredDimension(
					MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
			Log.d("AdsAndroidLib", "Ad dimension h x w =  " + dim.height + " x " + dim.width + 
					", pixel dimension h x w =  " + measuredHeight + " x " + measuredWidth );

		}	
	}
	
	
	/**
	 * Creates a new BannerAd object.
	 * <p>
	 * This constructor is called when using the xml layout to create a new BannerAd.
	 * @param context This context.
	 * @param attrs The AttributeSet with the id and sizing constants properly set.
	 */
	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// We need to get the attributes and set required parameters so onMeasure works properly.
		if (!isInEditMode()) {
			mContext = context;
			// Both attributes are read from the library's own namespace, not the android one. They
			// are null when absent, which leaves the field unchanged.
			String adSize = attrs.getAttributeValue("http://schemas.quaretec.com/lib/ads", AD_SIZE);
			if (adSize != null) {
				// Enum.valueOf needs the exact constant name, for example "BANNER_320x50". Any
				// other text throws IllegalArgumentException.
				mSize = AdSize.valueOf(adSize);
			}
			String id = attrs.getAttributeValue("http://schemas.quaretec.com/lib/ads", AD_ID);
			if (id != null) {
				mId = id;
			}
			Log.d("AdsAndroidLib", "Creating banner [id=" + mId + ", size=" + mSize + "]");
			// The size and id must be set before initialize(), because its first posted update and
			// the first measure pass depend on them.
			initialize();
			this.show();
		}
	}
	
	/**
	 * Creates a new BannerAd object.
	 * <p>
	 * This constructor is called when programatically creating a new BannerAd.
	 * @param context This context.
	 * @param id The ID of this BannerAd.
	 * @param size The {@link com.quaretec.ad.AdSize AdSize} of this BannerAd.
	 */
	public BannerAd(Context context, String id, AdSize size) {
		
		// No AttributeSet when created from code.
		super(context, null);
		
		if (!isInEditMode()) {
			mContext = context;
			mSize = size;
			mId = id;
			Log.d("AdsAndroidLib", "Creating banner [id=" + mId + ", size=" + mSize.toString() + "]");
			initialize();
			this.show();
		}
	}
	
	private void initialize() {
		
		mCookies = new HashMap();
		// Integer division by 320. For example, a 720-pixel-wide screen gives 2, and anything
		// narrower than 320 gives 0.
		ratio = DeviceInfoBuilder.getDeviceInfo(mContext)
				.getScreenResolution()
					.getWidth() / 320;
		
		// Turn off the scroll bars
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		// Activate javascript
		WebSettings webSettings = this.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		
		// Every banner starts without a frequency. setAdFrequency replaces it later.
		mFrequency = INVALID_FREQ; 
		
		Log.d("AdsAndroidLib", "Refresh frequency = " + mFrequency);
		
		// The runnable that updates the ad
		mUpdateAdTimer = new BannerUpdateAdRunnable(this);
		
		// Start the timer
		mUpdateAdHandler.postDelayed(mUpdateAdTimer, 0);
	}
	/**
	 * Causes a refresh to occur on the {@link BannerAd BannerAd} object.
	 */
	public void refreshAd() {
		// Posting while an earlier post is still pending queues a second run of the same runnable.
		mUpdateAdHandler.postDelayed(mUpdateAdTimer, 0);			
	}
	
	/**
	 * Pauses the ad (cancels refresh timer).
	 * @category Private
	 */
	public void onPause() {
		// Removes every pending post of the update runnable. Any run already in progress is not
		// interrupted.
		mUpdateAdHandler.removeCallbacks(mUpdateAdTimer);	
	}
	/**
	 * Reinitiates the ad refresh. 
	 */
	public void onResume() {
		mUpdateAdHandler.postDelayed(mUpdateAdTimer, 0);
	}
	
	/**
	 * Draws the ad to the screen. 
	 * @category Private
	 * @param canvas The canvas to write the ad to.
	 */
	protected void onDraw (Canvas canvas) {
		super.onDraw(canvas);
	}	
	
	/**
	 * Shows the ad to the user. Note that hiding an ad does not cancel the
	 * refresh timer.
	 */
	public void show() {
		// Called by both constructors, so a new banner is visible and started without an explicit
		// show().
		Utility.startWebView(this);
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the ad from the display. The refresh timer is <b>not</b>
	 * cancelled even though the Ad is hidden from the user.
	 */
	public void hide() {
		Utility.stopWebView(this);
		this.setVisibility(View.GONE);
	}
	/**
	 * Returns the ID for this ad.
	 * @return The ad ID.
	 */
	public String getAdId() {
		return mId;
	}
	
	/**
	 * Sets the ad ID for this ad.
	 * @param id The ad ID.
	 */
	public void setAdId(String id) {
		this.mId = id;
	}
	
	/**
	 * Returns the {@link com.quaretec.ad.AdSize AdSize} enumeration value for this ad.
	 * @return mSize.
	 */
	public AdSize getAdSize() {
		return mSize;
	}
	/**
	 * Sets the size of this ad. This must be set for the Ad creative to be properly sized.
	 * @param size The {@link com.quaretec.ad.AdSize AdSize} to set.
	 */
	public void setAdSize(AdSize size) {
		mSize = size;
	}
	/**
	 * Returns the refresh frequency of the ad creative.
	 * @return The refresh frequency.
	 */
	public int getAdFrequency() {
		return mFrequency;
	}
	/**
	 * Sets the refresh frequency of the ad creative.
	 * 
	 * @param frequency The refresh frequency.
	 */
	public void setAdFrequency(int frequency) {
		mFrequency = frequency;
	}
}
