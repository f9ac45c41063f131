/*
 * Holds shared constants for the library: a log tag, web view scale bounds, fallback text, a base
 * screen size and page addresses.
 */
package com.quaretec.common;

public final class Constants {

	public static final String TAG = "QuaretecAndroidLib";
	public static final int DEFAULT_WEBVIEW_SCALE = 1;
	public static final int DEFAULT_WEBVIEW_SCALE_MAX = 100;
	
	/**
	 * Fallback text used when a device value is null or reading it throws.
	 */
	public static final String NOT_APPLICABLE = "N/A";
	public static final int BASE_WIDTH = 320;
	public static final int BASE_HEIGHT = 480;
	
    public static final String SCHEMA = "http://schemas.quaretec.com/lib/ads";
	

    public static final String EMPTY_WEB_VIEW = "about:blank";
    

}
