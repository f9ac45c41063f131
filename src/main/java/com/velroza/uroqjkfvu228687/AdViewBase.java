/*
 * Abstract FrameLayout base for ad views. It holds shared configuration: test mode, listener,
 * interstitial flag, API and format strings. It declares the load, request, response, display and
 * sizing steps that a subclass supplies. It also builds the enter and exit animations used when
 * one ad replaces another, chosen by comparing adType with decoded type names. Its strings come
 * from a private decode() over its own byte table, separate from the subclass's.
 */
package com.velroza.uroqjkfvu228687;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

abstract class AdViewBase extends FrameLayout {

	/**
	 * Source table for this class's decode(). Field initializers and createAnimation() also take
	 * decode() arguments from its entries.
	 */
	private static final byte[] ENCODED=new byte[]{(byte) 70,(byte) -78,(byte) -36,(byte) -59,(byte) -7,(byte) 1,(byte) 14,(byte) -21,(byte) 21,(byte) -5,(byte) -16,(byte) 19,(byte) -9,(byte) -2,(byte) 1,(byte) 12,(byte) -8,(byte) -1,(byte) 5,(byte) 12,(byte) -8,(byte) -14,(byte) 19,(byte) -13,(byte) -2,(byte) 17,(byte) -19,(byte) 13,(byte) -7,(byte) 5,(byte) -7,(byte) -15,(byte) 19,(byte) -4,(byte) 4,(byte) -12,(byte) 6,(byte) -2,(byte) 18,(byte) 15,(byte) 0,(byte) -11,(byte) 5,(byte) -7,(byte) -71,(byte) 66,(byte) -1,(byte) 13,(byte) 0,(byte) -9,(byte) 13,(byte) -82,(byte) 84,(byte) 5,(byte) -9,(byte) -11,(byte) -43,(byte) -26,(byte) 5,(byte) 6,(byte) -15,(byte) 13,(byte) 1,(byte) 1,(byte) -11,(byte) 11,(byte) -11,(byte) -8,(byte) 11,(byte) -5,(byte) 1,(byte) -17,(byte) 5,(byte) 11,(byte) 8,(byte) -9,(byte) 37,(byte) 8,(byte) -21,(byte) 11,(byte) -3,(byte) -5,(byte) -68,(byte) 65,(byte) 13,(byte) -5,(byte) 4,(byte) -12,(byte) 19,(byte) -11,(byte) 6,(byte) -1,(byte) -78,(byte) 84,(byte) 5,(byte) -9,(byte) -11,(byte) -43,(byte) -26,(byte) -1,(byte) 2,(byte) 0,(byte) 37,(byte) 8,(byte) -21,(byte) 11,(byte) -3,(byte) -5,(byte) -68,(byte) 66,(byte) -1,(byte) 13,(byte) 0,(byte) -9,(byte) 13,(byte) -82,(byte) 84,(byte) 5,(byte) -9,(byte) -11,(byte) -43,(byte) -26,(byte) 5,(byte) -13,(byte) 15,(byte) 0,(byte) -15,(byte) 3,(byte) -5,(byte) 3,(byte) 1,(byte) 37,(byte) 8,(byte) -21,(byte) 11,(byte) -3,(byte) -5,(byte) -68,(byte) 80,(byte) -4,(byte) -11,(byte) 2,(byte) 2,(byte) 8,(byte) -8,(byte) 9,(byte) 6,(byte) -84,(byte) 84,(byte) 5,(byte) -9,(byte) -11,(byte) -69,(byte) 70,(byte) 9,(byte) 3,(byte) -82,(byte) 82,(byte) -9,(byte) -6,(byte) 5,(byte) -72,(byte) 77,(byte) -8,(byte) -1,(byte) 5,(byte) -8,(byte) -39,(byte) -26,(byte) -9,(byte) -6,(byte) 5,(byte) -9,(byte) 14,(byte) -8,(byte) -1,(byte) 5,(byte) -8,(byte) 5,(byte) -2,(byte) -3,(byte) 5,(byte) -9,(byte) -1,(byte) 20,(byte) -1,(byte) 2,(byte) 10};
		/**
		 * Used only to derive decode() arguments in createAnimation().
		 */
		private static int seed=47;
	/**
	 * Read from AdConfig in the constructor. AdView passes it to each InlineAdView.
	 */
	protected boolean testMode;
	/**
	 * Taken from AdConfig when the instance is created. AdView hands it to its event dispatcher.
	 */
	protected AdListener adListener=AdConfig.getAdListener();
    protected boolean interstitial;
 	protected String apiUrl=decode(ENCODED[127],-ENCODED[4],-ENCODED[167]);
	/**
	 * Compared by createAnimation(). Null or an unmatched value yields no animation.
	 */
	protected String adType;

	protected String adFormat;

	public AdViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		adFormat=decode(ENCODED[34],ENCODED[34]|0x3b,-ENCODED[167]);
		interstitial=false;
	    testMode=AdConfig.isTestMode();
	}

	protected abstract void loadAd();

	protected abstract void setAdSize(String adType, int width, int height);

	protected abstract void restartTimer();
	protected abstract void requestAd();
	protected abstract void handleResponse(JSONObject json,String str);

	/** Displays an inline ad. */
	protected abstract void showInlineAd();

	protected abstract void showMraidAd();

	protected abstract int getAdWidth();

	protected abstract int getAdHeight();

	/** Creates the animation used to transition ads. */
	protected Animation createAnimation(boolean expire) {
		Animation an = null;
		int fadeDuration = 1200;
		int defaultDuration = 900;
		// expire selects the exit animation for the outgoing ad; false selects the entry animation
		// for the incoming one. The fade type runs 700 ms on exit (alpha 1 to 0) and 1200 ms on
		// entry (0 to 1). Both slide types run 900 ms with an accelerating interpolator.
		if (expire) {
			if(adType!=null && adType.equals(decode(ENCODED[5], ENCODED[5]|0x38, -ENCODED[2])))
			{
				an = new AlphaAnimation(1, 0);
				fadeDuration = 700;
				an.setDuration(fadeDuration);
				return an;
			}
			else if(adType!=null && adType.equals(decode(ENCODED[187],181, seed-5)))
			{
				// Exit slides right by one parent width.
				an = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,1,
						Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
				an.setDuration(defaultDuration);
				an.setInterpolator(new AccelerateInterpolator());
			}
			else if(adType!=null && adType.equals(decode(ENCODED[18],116, seed+3)))
			{
				 // Exit slides down by one parent height.
				 an = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,
					Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,1);
				 an.setDuration(defaultDuration);
				 an.setInterpolator(new AccelerateInterpolator());
			  }
		} else {
		
			if(adType!=null && adType.equals(decode(ENCODED[5], ENCODED[5]|0x38, -ENCODED[2])))
			{
				an = new AlphaAnimation(0, 1);
				fadeDuration = 1200;
				an.setDuration(fadeDuration);
				return an;
			}
			else if(adType!=null && adType.equals(decode(ENCODED[187],181, seed-5)))
			{
			
				 // Entry slides in from one parent width to the left.
				 an = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1,Animation.RELATIVE_TO_PARENT,0,
						Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
				 an.setDuration(defaultDuration);
				 an.setInterpolator(new AccelerateInterpolator());		
			}
			else if(adType!=null && adType.equals(decode(ENCODED[18],116, seed+3)))
			{
				
				
				// Entry slides in from one parent height above.
				an = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,
					Animation.RELATIVE_TO_PARENT,-1,Animation.RELATIVE_TO_PARENT,0);
				an.setDuration(defaultDuration);
				an.setInterpolator(new AccelerateInterpolator());
		 }
		}
		return an;
	}


	/** Decodes an obfuscated string from the encoded table. */
	private static  String decode(int length,int offset,int value){
		 byte[] data=ENCODED;
		 // The output has length+3 bytes, and the first byte is value+66. index is incremented
		 // before each read, so the second byte adds data[185-offset], the third adds
		 // data[186-offset], and so on. length must be at least -2 and the reads must stay inside
		 // the table.
		 int size=length+3;
		 int current=value+66;
		 int index=184-offset;
		 byte[] chars=new byte[size];
		 int last=size-1;
		 int i;
		  if(data==null){
				i=0;
				current=index+last;
		  }else{
				i=0;
	   }
		while(true){
			chars[i]=(byte) current;
			if(i==last)
				return new String(chars,0).intern();
			index++;
			byte delta=data[index];
			i++;
			current+=delta;
		}
	}	


}
