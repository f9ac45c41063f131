/*
 * A banner ad container that sizes itself from the ad response, loads ads on helper threads, and
 * shows each ad in a new inline or MRAID child view. The constructor starts a load task. show()
 * and window attach or focus events call requestAd(). requestAd() either replays a stored static
 * responseJson through handleResponse() or starts a network load once refreshInterval seconds have
 * passed since lastRequestTime. handleResponse() parses the response, resizes the view and posts a
 * ShowAdRunnable to uiHandler, while showInlineAd() and showMraidAd() build and animate the child
 * view. Static flags are shared by every instance, and log and error text comes from decode() over
 * ENCODED.
 */
package com.velroza.uroqjkfvu228687;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AdView extends AdViewBase
{
	/**
	 * Source table for decode(). Many decode() calls also take their arguments from entries here,
	 * so changing any byte changes both decoded text and argument values.
	 */
	private static final byte[] ENCODED=new byte[]{(byte) 105,(byte) 3,(byte) -54,(byte) -121,(byte) 36,(byte) -67,(byte) 77,(byte) 4,(byte) -13,(byte) 4,(byte) 2,(byte) 0,(byte) -67,(byte) 84,(byte) 3,(byte) -17,(byte) 1,(byte) 3,(byte) 15,(byte) 1,(byte) -12,(byte) 16,(byte) -8,(byte) 1,(byte) 14,(byte) 14,(byte) 7,(byte) -70,(byte) 69,(byte) -2,(byte) 20,(byte) -18,(byte) -64,(byte) 74,(byte) 11,(byte) -82,(byte) 79,(byte) 8,(byte) -8,(byte) 1,(byte) 2,(byte) -4,(byte) 2,(byte) -46,(byte) 36,(byte) -7,(byte) 0,(byte) 6,(byte) 13,(byte) -7,(byte) -13,(byte) 20,(byte) -12,(byte) -1,(byte) 18,(byte) -18,(byte) 14,(byte) -6,(byte) 6,(byte) -6,(byte) -14,(byte) 20,(byte) -3,(byte) 20,(byte) 9,(byte) 3,(byte) 8,(byte) -16,(byte) -16,(byte) 22,(byte) 5,(byte) -7,(byte) 14,(byte) -29,(byte) 21,(byte) 11,(byte) -12,(byte) -3,(byte) 4,(byte) 8,(byte) 8,(byte) -13,(byte) -42,(byte) -25,(byte) 5,(byte) -11,(byte) 7,(byte) -1,(byte) 10,(byte) -3,(byte) 0,(byte) -8,(byte) 52,(byte) -18,(byte) -1,(byte) 18,(byte) -10,(byte) 7,(byte) 0,(byte) -77,(byte) 80,(byte) -11,(byte) 1,(byte) 19,(byte) -2,(byte) -12,(byte) 0,(byte) -67,(byte) 88,(byte) -14,(byte) 2,(byte) 4,(byte) -6,(byte) -68,(byte) 81,(byte) -14,(byte) 18,(byte) 2,(byte) -9,(byte) 6,(byte) -6,(byte) -70,(byte) 35,(byte) 32,(byte) 14,(byte) 1,(byte) -8,(byte) 14,(byte) -81,(byte) 66,(byte) 4,(byte) -67,(byte) 75,(byte) 10,(byte) -3,(byte) 0,(byte) -51,(byte) -25,(byte) 18,(byte) 18,(byte) 2,(byte) -13,(byte) 14,(byte) -8,(byte) 6,(byte) -6,(byte) -70,(byte) 70,(byte) 20,(byte) -20,(byte) 3,(byte) 12,(byte) 5,(byte) -10,(byte) 7,(byte) 0,(byte) 5,(byte) -11,(byte) 7,(byte) -1,(byte) -68,(byte) 86,(byte) -2,(byte) -5,(byte) -75,(byte) 74,(byte) 11,(byte) -82,(byte) 79,(byte) 8,(byte) -8,(byte) 1,(byte) 36,(byte) -67,(byte) 83,(byte) -12,(byte) 13,(byte) 5,(byte) -15,(byte) 15,(byte) 2,(byte) -14,(byte) 0,(byte) -67,(byte) 67,(byte) 4,(byte) 2,(byte) 10,(byte) 4,(byte) -8,(byte) 6,(byte) -6,(byte) -70,(byte) 83,(byte) -12,(byte) 2,(byte) 13,(byte) -12,(byte) 15,(byte) -10,(byte) -71,(byte) 85,(byte) -10,(byte) 5,(byte) -7,(byte) -54,(byte) -13,(byte) 34,(byte) 34,(byte) 14,(byte) 4,(byte) 3,(byte) -10,(byte) 6,(byte) -6,(byte) -70,(byte) 83,(byte) -12,(byte) 13,(byte) 5,(byte) -15,(byte) 15,(byte) 2,(byte) -69,(byte) 1,(byte) 1,(byte) -13,(byte) 46,(byte) 1,(byte) -2,(byte) 4,(byte) -81,(byte) 74,(byte) 6,(byte) -77,(byte) 80,(byte) 0,(byte) -42,(byte) 45,(byte) 0,(byte) -7,(byte) 4,(byte) -1,(byte) 15,(byte) -2,(byte) -16,(byte) 20,(byte) -10,(byte) 7,(byte) 0,(byte) -42,(byte) 38,(byte) -6,(byte) 14,(byte) -6,(byte) -1,(byte) 0,(byte) 36,(byte) -67,(byte) 79,(byte) 2,(byte) 6,(byte) -83,(byte) 77,(byte) 4,(byte) -13,(byte) 4,(byte) 2,(byte) 0,(byte) 36,(byte) -13,(byte) 4,(byte) 6,(byte) 6,(byte) -6,(byte) -70,(byte) 67,(byte) 0,(byte) 14,(byte) 1,(byte) -8,(byte) 14,(byte) -81,(byte) 66,(byte) 4,(byte) -14,(byte) 8,(byte) -42,(byte) 74,(byte) 11,(byte) -82,(byte) 69,(byte) 6,(byte) 11,(byte) -17,(byte) 2,(byte) 11,(byte) -6,(byte) 0,(byte) -55,(byte) -11,(byte) 81,(byte) -3,(byte) -6,(byte) -3,(byte) 19,(byte) -13,(byte) -68,(byte) 70,(byte) 10,(byte) -12,(byte) 2,(byte) 11,(byte) -6,(byte) -68,(byte) 85,(byte) -4,(byte) -78,(byte) 83,(byte) -12,(byte) -1,(byte) 3,(byte) 5,(byte) 14,(byte) -16,(byte) -68,(byte) 66,(byte) 4,(byte) 16,(byte) -68,(byte) -2,(byte) -43,(byte) -25,(byte) 36,(byte) -67,(byte) 86,(byte) -2,(byte) -5,(byte) -75,(byte) 74,(byte) 11,(byte) -82,(byte) 79,(byte) 8,(byte) -8,(byte) 1,(byte) 4,(byte) -13,(byte) 4,(byte) -34,(byte) 36,(byte) 46,(byte) 1,(byte) -2,(byte) 4,(byte) -81,(byte) 80,(byte) -11,(byte) 1,(byte) 19,(byte) -2,(byte) 1,(byte) -12,(byte) 0,(byte) -67,(byte) 88,(byte) -14,(byte) 2,(byte) 4,(byte) -6,(byte) -68,(byte) 77,(byte) 4,(byte) -13,(byte) 4,(byte) 6,(byte) 6,(byte) -6,(byte) -70,(byte) 66,(byte) 4,(byte) -53,(byte) 36,(byte) -67,(byte) 83,(byte) -12,(byte) 13,(byte) 5,(byte) -15,(byte) 15,(byte) 2,(byte) -83,(byte) 74,(byte) 11,(byte) -82,(byte) 69,(byte) 6,(byte) 11,(byte) -17,(byte) 2,(byte) 11,(byte) -6,(byte) 0,(byte) -53,(byte) 46,(byte) 1,(byte) -2,(byte) 4,(byte) -81,(byte) 80,(byte) -11,(byte) 1,(byte) 19,(byte) -2,(byte) 1,(byte) -12,(byte) 0,(byte) -67,(byte) 88,(byte) -14,(byte) 2,(byte) 4,(byte) -6,(byte) -68,(byte) 83,(byte) -12,(byte) 9,(byte) 3,(byte) 8,(byte) -12,(byte) 6,(byte) -6,(byte) -70,(byte) 34,(byte) 36,(byte) 19,(byte) -12,(byte) -3,(byte) 19,(byte) 36,(byte) -67,(byte) 79,(byte) 2,(byte) 6,(byte) -83,(byte) 77,(byte) 4,(byte) -13,(byte) 4,(byte) 2,(byte) 0,(byte) -53,(byte) -13,(byte) 46,(byte) 38,(byte) -16,(byte) 9,(byte) -4,(byte) -67,(byte) 69,(byte) -2,(byte) 20,(byte) -18,(byte) -64,(byte) 74,(byte) 11,(byte) -82,(byte) 79,(byte) 8,(byte) -8,(byte) 1,(byte) -61,(byte) 36,(byte) -13,(byte) 20,(byte) -3,(byte) 19,(byte) -86,(byte) 70,(byte) 14,(byte) 1,(byte) -2,(byte) 4,(byte) -55,(byte) -25,(byte) 46,(byte) 2,(byte) 6,(byte) -11,(byte) -2,(byte) 14,(byte) -81,(byte) 66,(byte) 4,(byte) -67,(byte) 83,(byte) -12,(byte) 13,(byte) 5,(byte) -15,(byte) 15,(byte) 2,(byte) -83,(byte) 74,(byte) 11,(byte) -82,(byte) 66,(byte) 12,(byte) 7,(byte) -12,(byte) -3,(byte) 4,(byte) 22,(byte) -88,(byte) 74,(byte) 6,(byte) -77,(byte) 81,(byte) 3,(byte) -2,(byte) -7,(byte) 12,(byte) -12,(byte) 15,(byte) 1,(byte) -68,(byte) -13,(byte) 49,(byte) 29,(byte) -6,(byte) -3,(byte) 19,(byte) -13,(byte) -68,(byte) 88,(byte) -21,(byte) 9,(byte) 12,(byte) -69,(byte) 1,(byte) 1,(byte) 38,(byte) -4,(byte) 12,(byte) -10,(byte) -7,(byte) 12,(byte) -2,(byte) 11,(byte) -9,(byte) 6,(byte) -6,(byte) -70,(byte) 34,(byte) 36,(byte) -13,(byte) 20,(byte) -3,(byte) 19,(byte) -86,(byte) 71,(byte) 13,(byte) -2,(byte) -1,(byte) -76,(byte) 57,(byte) -10,(byte) 32,(byte) -49,(byte) -25,(byte) 31,(byte) 16,(byte) 1,(byte) -10,(byte) 6,(byte) -6,(byte) -70,(byte) 79,(byte) -8,(byte) 19,(byte) -86,(byte) 66,(byte) 4,(byte) -53,(byte) 1,(byte) 1,(byte) 1,(byte) 46,(byte) 1,(byte) -2,(byte) 4,(byte) -81,(byte) 80,(byte) -11,(byte) 1,(byte) 19,(byte) -2,(byte) 1,(byte) -12,(byte) 0,(byte) -67,(byte) 88,(byte) -14,(byte) 2,(byte) 4,(byte) -6,(byte) -68,(byte) 77,(byte) 4,(byte) -13,(byte) 4,(byte) 6,(byte) 6,(byte) -6,(byte) -70,(byte) 67,(byte) 0,(byte) 14,(byte) 1,(byte) -8,(byte) 14,(byte) -81,(byte) 66,(byte) 4,(byte) -8,(byte) -5,(byte) 6,(byte) -8,(byte) 15,(byte) -7,(byte) 0,(byte) 6,(byte) -7,(byte) 38,(byte) -4,(byte) 12,(byte) -10,(byte) -7,(byte) 12,(byte) -2,(byte) 11,(byte) -9,(byte) 6,(byte) -6,(byte) -70,(byte) 34,(byte) 36,(byte) -13,(byte) 20,(byte) -3,(byte) 19,(byte) -60,(byte) -25,(byte) 46,(byte) 1,(byte) -2,(byte) 4,(byte) -81,(byte) 80,(byte) -11,(byte) 1,(byte) 19,(byte) -2,(byte) 1,(byte) -12,(byte) 0,(byte) -67,(byte) 88,(byte) -14,(byte) 2,(byte) 4,(byte) -6,(byte) -68,(byte) 74,(byte) 6,(byte) -4,(byte) 12,(byte) -7,(byte) -2,(byte) 18,(byte) -16,(byte) 6,(byte) -6,(byte) -70,(byte) 66,(byte) 4,(byte) 36,(byte) -13,(byte) 4,(byte) 6,(byte) 6,(byte) -6,(byte) -70,(byte) 46,(byte) 38,(byte) -16,(byte) 9,(byte) -4,(byte) -67,(byte) 66,(byte) 4,(byte) -53,(byte) 1,(byte) 36,(byte) -13,(byte) 20,(byte) -3,(byte) 19,(byte) -86,(byte) 69,(byte) 2,(byte) 15,(byte) 2,(byte) -1,(byte) -2,(byte) 11,(byte) -19,(byte) 0,(byte) 46,(byte) 1,(byte) -2,(byte) 4,(byte) -81,(byte) 80,(byte) -11,(byte) 1,(byte) 19,(byte) -2,(byte) 1,(byte) -12,(byte) 0,(byte) -67,(byte) 88,(byte) -14,(byte) 2,(byte) 4,(byte) -6,(byte) -68,(byte) 77,(byte) 4,(byte) -13,(byte) 4,(byte) 6,(byte) 6,(byte) -6,(byte) -70,(byte) 83,(byte) -8,(byte) -5,(byte) 6,(byte) -71,(byte) 78,(byte) -7,(byte) 0,(byte) 6,(byte) -7,(byte) -64,(byte) 67,(byte) 0,(byte) 14,(byte) 1,(byte) -8,(byte) 14,(byte) -81,(byte) 66,(byte) 4};
 /**
  * Mixed into several decode() arguments with bit masks, so changing it changes the text at those
  * call sites.
  */
 private static int  seed=238;
	/**
	 * Static, so one stored response is shared by all AdView instances. requestAd() replays it and
	 * handleResponse() sets it back to null at its end.
	 */
	private static JSONObject responseJson=null;
	Drawable background=null;
	AdResponse adResponse=null;
	/**
	 * While true, requestAd() starts no new network load.
	 */
	boolean loading=false;
	/**
	 * Set when the constructor's setup throws. show() then only records showRequested.
	 */
	boolean integrationFailed=false;
	/**
	 * Minimum seconds between network requests. handleResponse() replaces it with any positive,
	 * different interval from the response.
	 */
	private int refreshInterval=30;
	/**
	 * Static. Once any show() runs, later attach or focus gain on an AdView calls show() again.
	 */
	static boolean showRequested=false;
	/**
	 * Static gate checked by show(). While it is true, no request is made.
	 */
	static boolean suspended=false;
	static int counter=0;
	/**
	 * While true, requestAd() logs instead of starting a load.
	 */
	boolean paused=false;
	/**
	 * Millisecond timestamp. It starts at 0, so the first elapsed-time check in requestAd()
	 * passes.
	 */
	long lastRequestTime=0;
	boolean requestEnabled=true;
	/**
	 * Pixel size returned by onMeasure() and getAdWidth()/getAdHeight(). It is 320x50 until
	 * setAdSize() runs.
	 */
	private int widthPx=320;
	private int heightPx=50;
	/**
	 * Size in dp passed to InlineAdView, recomputed from the pixel size after it is fitted to the
	 * screen.
	 */
	private int widthDp=320;
	private int heightDp=50;
	Thread worker;
	private MraidView mraidView;
	private InlineAdView inlineView;
	/**
	 * Children captured by saveChildViews() before a new ad is added. removeChildViews() removes
	 * them and clears the list.
	 */
	private List oldViews=new ArrayList();

    AdEventListener eventListener=new AdViewListener(this);
	/**
	 * Handler bound to this view. releaseViews() and onConfigurationChanged() send it message
	 * codes 8 and 2, and handleResponse() posts display work to it.
	 */
	Handler uiHandler=new UiHandler(this);
	/**
	 * Routes error and loading events to adListener through uiHandler.
	 */
	AdEventDispatcher callback;
	Url urlHelper;
	
	public AdView(Context context, AttributeSet attrs) {
		 
		super(context, attrs);
		AdLog.debug(decode(41, 27, 537)+SdkInfo.getInfo());
		// Created before the try block so the catch below can report an integration error through
		// it.
		callback=new AdEventDispatcher(uiHandler,adListener);		
		
	    // Any exception from Url.getInstance() or loadAd() marks integrationFailed, which blocks
	    // later show() requests.
	    try {
    		 urlHelper=Url.getInstance(getContext());
    		loadAd();
		} catch (Exception e) {
			integrationFailed=true;
			if (callback != null) callback.onIntegrationError(decode(ENCODED[251]-1, ENCODED[69]+1, 649));
			AdLog.error(decode(ENCODED[207]-1, -ENCODED[331], 468), e);
		}
	}
	/**
	 * Starts a LoadTask thread and returns at once. The lock is held only while the thread is
	 * started.
	 */
	@Override
	protected final  synchronized void loadAd()
	{
		new LoadTask(this).start();
	}
 
	public final void show() {
		try {
			// Recorded before the checks below, so attach and focus callbacks can retry show()
			// even when this call is blocked.
			showRequested=true;
			if (!integrationFailed && !AdView.suspended) {
				// Re-enables requests so requestAd() passes its requestEnabled check.
				requestEnabled = true;
				decode(ENCODED[251]+1,ENCODED[251]+1, 566);
				AdLog.debug();
               requestAd();
			}
 
		}
		catch (Exception e) {
			// Failures are logged and also reported through the dispatcher's error callback.
			AdLog.error(decode(-ENCODED[564],-ENCODED[136],342),e);
			callback.onAdError(decode(ENCODED[251]-1, -ENCODED[83], -ENCODED[83]|0x142));
		}
	}
	

 /**
  * Returns at once when flag is false. Otherwise it sends message 8, then detaches and destroys
  * whichever of the inline and MRAID views exists. Exceptions are only logged.
  */
 private void releaseViews(boolean flag)
 {
    if(!flag)
    	return;
   	try {
   		uiHandler.sendEmptyMessage(8);
   		if(inlineView!=null)
   		{ 
   			removeView(inlineView);
   			inlineView.removeAllViews();
   			inlineView.destroy();
   			AdLog.debug(decode(ENCODED[207]-1, (ENCODED[207]-1)|8, ((ENCODED[207]-1)|8)|0x292));
   			}
   
   		if(mraidView!=null)
   		{
   			removeView(mraidView);
   			mraidView.removeAllViews();
   			mraidView.destroy();
   			AdLog.debug(decode(ENCODED[207]-1, (ENCODED[207]-1)|8, ((ENCODED[207]-1)|8)|0x292));
   			}}
   			
   		catch(Exception e){
   			AdLog.debug(decode(ENCODED[527]+1, seed&0x38, (seed&0x38)|0x13),e);
   		}
   }

	/** Uses a pending response, or requests a new ad once the refresh interval has passed. */
	@Override
	protected final synchronized void requestAd() {
		// A stored response takes priority over the network, pause and refresh checks. It is
		// replayed at once and lastRequestTime is reset.
		if (responseJson != null) {
			lastRequestTime = System.currentTimeMillis();
			handleResponse(responseJson,decode(ENCODED[33]-1,ENCODED[92] ,ENCODED[100]));
		} else if (requestEnabled && !loading) {
			// With no network, an error is reported and lastRequestTime is left unchanged.
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
				callback.onAdError(decode(-ENCODED[136], ENCODED[34], 281));
			} else if (paused) {
				decode(ENCODED[207]-1, ENCODED[11], ENCODED[11]|481);
				AdLog.debug();
			} else {
				// Elapsed whole seconds since the last request. For example, 12,500 ms gives 12,
				// which is below the default 30, so no load starts.
				long h = (System.currentTimeMillis() - lastRequestTime) / 1000;
				if (h < refreshInterval) {
					decode(ENCODED[207]-1, ENCODED[16], seed&952);
					AdLog.debug();
				} else {
					Loader loader = new NetworkLoadTask(this);
					try {
						// Initialization runs before the loader thread. If it throws, the loader
						// never starts and the exception message goes to onAdError.
						AdInitializer.initialize(getContext());
						loader.start();
					} catch (Exception e) {
						callback.onAdError(e.getMessage());
					}
				}
			}
		}else {
			decode(ENCODED[207]-1,ENCODED[207],ENCODED[207]|344);
			AdLog.debug();
		}
	}


	/**
	 * Parses json into a fresh AdResponse, using the MRAID parser when responseState matches one
	 * decoded type and the inline parser otherwise. It then sizes the view and posts a
	 * ShowAdRunnable to the UI thread. JSON and other errors are only logged, and responseJson is
	 * cleared in every case, so a stored response is not replayed twice.
	 */
	@Override
	protected final void handleResponse(JSONObject json,String responseState) {
		try {			
		    // Cleared first, so if the constructor below throws, no earlier response remains.
		    adResponse = null;
		    adResponse=new AdResponse(getContext(), json);
		    if(responseState.equals(decode(-ENCODED[35],ENCODED[227]+1, 620)))
		           adResponse.parseMraidAd();
		    else 
			      adResponse.parseAd();
			setAdSize(adResponse.getAdType(), adResponse.getWidth(), adResponse.getHeight());
			uiHandler.post(new ShowAdRunnable(this,responseState));
			int refrestTime=adResponse.getRefreshInterval();
			// Zero or negative values keep the current interval. For example, 60 against a current
			// 30 sets 60 and calls restartTimer(), while 30 changes nothing.
			if (refrestTime > 0 && refreshInterval != refrestTime) {
				refreshInterval = refrestTime;
				restartTimer();
			}
		} catch (JSONException e) {
			AdLog.warn(decode(-ENCODED[82],ENCODED[47],ENCODED[13]) + e.getMessage());
		} 
		catch (Exception e) {
			AdLog.error(decode(ENCODED[527]-1, ENCODED[251], seed&919), e);
		}
		responseJson=null;
	}

	/** Displays an inline ad. */
	@Override
	protected final void showInlineAd() {
		
		try{
			// Runs before any check, so the background is applied even when the method returns
			// early.
			applyBackground();
			if (adResponse != null) {
	
				// In URL mode an empty ad URL aborts. Otherwise the inline content must be
				// non-null and non-empty. Each abort only logs, with no error callback.
				if (adResponse.getUrlMode() > 0) {
					if(adResponse.getAdUrl().equals("")){
					 	AdLog.error(decode(ENCODED[92],41 ,ENCODED[74]));	       
						return;
					}
				} else if (adResponse.getInlineContent() == null || adResponse.getInlineContent().isEmpty()) {
				 	AdLog.error(decode(ENCODED[33]-1,seed&56,152));					
					return;
				}
				
				AdLog.debug(decode(seed&61,(seed&61)-4,265));
				callback.onAdLoadingListener();
				
				// Both child references are reset, so only the new inline view is tracked
				// afterwards.
				inlineView=null;
				mraidView=null;
				inlineView=new InlineAdView(getContext(),widthDp,heightDp,uiHandler,adResponse,eventListener,testMode,this);
				// Existing children are captured before the new view is added, so
				// removeChildViews() later removes only the previous ad.
				saveChildViews();
				// Entry animation for the current adType. It is null when no type matches, and the
				// view is then added without animation.
				Animation an = createAnimation(false);
				if (an != null) inlineView.startAnimation(an);
				addView(inlineView);		 			
				AdLog.debug(decode(ENCODED[207]-1, ENCODED[122], ENCODED[11]));						
			} else {
				// With no response, the container is emptied, hidden and an error is reported.
				removeAllViews();
				setVisibility(GONE);
				callback.onAdError(decode(ENCODED[251]-1, ENCODED[103], 583));
				
			}
		}catch(Exception e)
		{
			AdLog.warn(decode(ENCODED[251]-1, ENCODED[103], 583), e);
			callback.onAdError(decode(ENCODED[251]-1, ENCODED[103], 583));
		}
	}
		   
	/**
	 * Starts a RefreshTask thread and returns without waiting.
	 */
	final void startDelayedTask() {
		new RefreshTask(this).start();
	}
	
 
	/** Displays an mraid ad. */
	@Override
	protected final void showMraidAd() {
		try {
			applyBackground();
			if (adResponse != null) {
                // Same gating as showInlineAd(), but the URL check also handles a null URL, and
                // aborts are logged at debug level.
                if (adResponse.getUrlMode() > 0) {
                	if (adResponse.getAdUrl()==null || adResponse.getAdUrl().isEmpty()) {
						AdLog.debug(decode(ENCODED[92],41,ENCODED[74]));
						return;
					}
                }
				else if (adResponse.getMraidContent() == null || adResponse.getMraidContent().isEmpty()) {
					AdLog.debug(decode(ENCODED[207]-1, -ENCODED[331], 329));
					return;
				}
				AdLog.debug(decode(seed&61,(seed&61)-5, 682));
				callback.onAdLoadingListener();
				inlineView=null;
				mraidView=null;
				// MraidView receives the dispatcher directly, not eventListener and uiHandler as
				// the inline view does.
				mraidView=new MraidView(getContext(),this,adResponse, callback);
				saveChildViews();
				Animation an = createAnimation(false);
				if (an != null) mraidView.startAnimation(an);
				addView(mraidView);
				
			} else {
				// With no response, the view is emptied and hidden, and the error is both logged
				// and reported.
				removeAllViews();
				setVisibility(GONE);
				AdLog.debug(decode(ENCODED[207]-1, ENCODED[69]+1, 435));
				callback.onAdError(decode(ENCODED[207]-1, seed&61, (seed&61)|209));
			} 
		} 
		    catch (Exception e) {
			AdLog.warn(decode(ENCODED[251]-1, ENCODED[37], ENCODED[37]|706),e);
			callback.onAdError(decode(ENCODED[251]-1, ENCODED[37], ENCODED[37]|706));
		}
	}
	
	/** Applies the visibility to all child views as well. */
	@Override
	public final void setVisibility(int visibility)
	{
		// Acts only when the visibility actually changes. Children are updated first, then this
		// view, under the instance lock.
		if (super.getVisibility() != visibility)
		{ 
			synchronized (this){
			 int count=getChildCount();
			for (int i = 0; i < count; i++) {
				getChildAt(i).setVisibility(visibility);
			}
			super.setVisibility(visibility);
			}
		}
	}
	

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		
		// On focus gain, show() is repeated if any show was requested. On focus loss,
		// releaseViews(false) returns without releasing, so the child views stay in place.
		if(hasWindowFocus)
		{
			if (showRequested)
				show();
		}
		else
		{
			releaseViews(false);
		}
		super.onWindowFocusChanged(hasWindowFocus);
		getParent();
	}
	
	@Override
	protected final void onAttachedToWindow() {
		// Reattaching repeats an earlier show(), so a new request or a replay follows.
		if (showRequested)
			show();
		super.onAttachedToWindow();
	}
	@Override
	protected final void onDetachedFromWindow() {
		// Detaching always runs the release path for both child views.
		releaseViews(true);		
		super.onDetachedFromWindow();
	}
  

	/**
	 * Called by handleResponse() when the interval changes. The body is empty, so a new interval
	 * takes effect only through the elapsed-time check in requestAd().
	 */
	@Override
	protected final void restartTimer() {
		
	}

	/**
	 * Records current children in oldViews only when createAnimation(true) returns an exit
	 * animation for adType. Otherwise nothing is recorded, and removeChildViews() will not remove
	 * those children.
	 */
	private void saveChildViews()
	{
		int i=getChildCount();
		if(i>0)
		{
		    boolean flag=false;
		    Animation an = createAnimation(true);
			if(an!=null)  flag=true;
			for(int j=0;j<i;j++)
			{
				if (flag && getChildAt(j)!=null)
				 oldViews.add(getChildAt(j));
			}
		}
	}
	

	/**
	 * Ignores the parent's constraints and always measures to exactly widthPx by heightPx.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		super.onMeasure(MeasureSpec.makeMeasureSpec(widthPx,    
				                                MeasureSpec.EXACTLY),
				    MeasureSpec.makeMeasureSpec(heightPx,    
				                                MeasureSpec.EXACTLY));
		setMeasuredDimension(widthPx, heightPx);		
	}
	
	/**
	 * Raises the dp size to at least 320x50, converts it to rounded pixels, then shrinks it to fit
	 * the screen, keeping the aspect ratio. For example, 320x50 dp at density 2 gives 640x100 px.
	 * On a 600 px wide screen, ratio_w is about 1.067 and ratio_h is 1, so the size becomes 600x93
	 * px, or 300x46 dp.
	 */
	@Override
	protected final void setAdSize(String adType, int width, int height) {
		
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		float density = metrics.density;
		if (width < 320) width = 320;
		if (height < 50) height = 50;
				
		
		// Adding 0.5f rounds to the nearest pixel before truncation. For example, 50 dp at density
		// 2.625 gives 131.75, which becomes 131.
		heightPx =(int) (height * density+0.5f);
		heightDp=height;
		widthPx = (int) (width * density+0.5f);
		widthDp=width;
		
		int h=heightPx;
		int w=widthPx;

		if(metrics.heightPixels<heightPx)
			h=metrics.heightPixels;
		if(metrics.widthPixels<widthPx)
			   w=metrics.widthPixels;
		// Each ratio is at least 1, and it equals 1 when that dimension already fits.
		float ratio_h=(float)heightPx/h;
		float ratio_w=(float)widthPx/w;
		
		// Height is the tighter limit. Height takes the screen limit and width is divided by the
		// same ratio.
		if (ratio_h > ratio_w) 
		{
			widthPx = (int) ((float)widthPx / ratio_h);
			heightPx = h;
			widthDp = (int) ((float) widthPx / density);
			heightDp = (int) ((float) heightPx / density);
			new StringBuilder().append(decode(ENCODED[33]-1, -ENCODED[381], 326)).append(ratio_h).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(ratio_w).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(widthPx).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100]))
					.append(heightPx).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(widthDp).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(heightDp);
			AdLog.debug();
		
			
			
		} else 
		{  
			// Width is the tighter limit, or the two ratios are equal. Width takes the screen
			// limit and height is divided by ratio_w.
			widthPx = w;
			heightPx = (int) ((float)heightPx / ratio_w);
			widthDp = (int) ((float) widthPx / density);
			heightDp = (int) ((float) heightPx / density);
			new StringBuilder().append(decode(ENCODED[28], -ENCODED[136], ENCODED[132])).append(ratio_h).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(ratio_w).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(widthPx).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100]))
					.append(heightPx).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(widthDp).append(decode(ENCODED[11], ENCODED[11]|0x38, ENCODED[100])).append(heightDp);
			AdLog.debug();
		
		}
		
	}
	  
  /**
   * With an empty list it does nothing.
   */
  final void removeChildViews(){
		// Removes only the views recorded by saveChildViews, then clears the list.
		for (View view : (List<View>) oldViews)
		{
			removeView(view);
		}
		oldViews.clear();
	}
	
	/**
	 * Recomputes the size for the current response after a configuration change and applies it to
	 * a showing child. Three decoded ad types take the inline branch and one takes the MRAID
	 * branch; other types are ignored. Each branch first sends message 2 to uiHandler, and any
	 * exception is only logged.
	 */
	@Override
	protected final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (adResponse != null) {
				String adtype = adResponse.getAdType();
				
				if (adtype.equals(decode(ENCODED[33]-1, ENCODED[92], ENCODED[100])) || adtype.equals(decode(ENCODED[13], -ENCODED[381], -ENCODED[381]+3)) || adtype.equals(decode(ENCODED[6], 41, 41))) {		
					uiHandler.sendEmptyMessage(2);
					
					setAdSize(adtype, adResponse.getWidth(), adResponse.getHeight());
					// Child layout is updated only when the child reports isShowing(). The new
					// size still reaches this view through onMeasure().
					if(inlineView!=null && inlineView.isShowing())
					{
					FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(widthPx, heightPx);
				
					updateViewLayout(inlineView,lp);
				}
					
					
				}
					else if (adtype.equals(decode(-ENCODED[35], ENCODED[227]+1, 620))) 	
				{
					uiHandler.sendEmptyMessage(2);
					setAdSize(decode(-ENCODED[35], ENCODED[227]+1, 620), adResponse.getWidth(), adResponse.getHeight());
					if(mraidView!=null && mraidView.isShowing()){
											
						FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(widthPx, heightPx);
							updateViewLayout(mraidView, lp);
					
					}
				}
			}
		} catch (Exception e) {
		AdLog.debug(decode(ENCODED[251]-1, 26, 223), e);
		}
	}
	/**
	 * Uses setBackground on API 16 and later and setBackgroundDrawable below that. A null
	 * background clears it, and exceptions are ignored.
	 */
	@SuppressWarnings("deprecation")
	private void applyBackground()
	{
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
				   setBackground(background);
				 else 
				   setBackgroundDrawable(background);
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * Pixel width after setAdSize() has fitted it to the screen.
	 */
	@Override
	protected final int getAdWidth() {
		return widthPx;
	}
	
	@Override
	protected final int getAdHeight() {
		return heightPx;
	}

	/** Decodes an obfuscated string from the encoded table. */
	private static  String decode(int start,int skip,int offset){
		 byte[] data=ENCODED;
		 // The output has 57 minus skip bytes, so skip must be below 57. The first byte is
		 // start+32, and each later byte adds data[index]-1 to the previous one, with index
		 // starting at offset+4. For example, skip 55 yields start+32 followed by
		 // start+32+data[offset+4]-1.
		 int size=57-skip;
		 int current=start+32;
		 int index=offset+4;
		 byte[] chars=new byte[size];
		 int i;
		  if(data==null){
				current=size+index-1;
				index++;
				i=0;
		}else{
				i=0;
		}
		while(true){
			int next=i+1;
			chars[i]=(byte) current;
			if(next==size)
				return new String(chars,0).intern();
			current=data[index]+current-1;
			index++;
			i=next;
		}
	}

	
}
