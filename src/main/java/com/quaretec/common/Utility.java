package com.quaretec.common;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.WebView;

import com.quaretec.data.RequestData;
import com.quaretec.deviceinfo.DeviceInfoBuilder;
import com.quaretec.deviceinfo.IDeviceInfo;
import com.quaretec.deviceinfo.LocationInfo;
import com.quaretec.services.AdServer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

public class Utility {

	/**
	 * Encode the parameter to a valid URL encoded value
	 * @param value - Paramter
	 * @return Encoded parameter
	 */
    public static String urlEncodeString(String value) {
        if (value == null) {
            value = "";
        } else {
            try {
                // URLEncode the entire thing be escaping any special characters
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.w(Constants.TAG, "Unable to encode : " + value);
            }
        }
        // A null value becomes "", and if encoding fails the value is returned unencoded.
        return value;
    }

	/**
	 * Generate request URL parameter in string
	 * @param contex - Device application context
	 * @return Request Parameter
	 */
	private static String getDeviceParameters(Context contex) {
		String parameters = "";
		try {
			IDeviceInfo info = DeviceInfoBuilder.getDeviceInfo(contex);
			
			// Each fragment starts with "&", so the block can be joined directly with request
			// data.
			parameters += "&uuid=" + urlEncodeString(info.getUUID());
			parameters += "&serial=" + urlEncodeString(info.getSerialNumber());
			parameters += "&network=" + urlEncodeString(info.getMobileNetworkName());
			parameters += "&os=" + urlEncodeString(info.getOperatingSystem());
			parameters += "&osver=" + urlEncodeString(info.getOperatingSystemVerNo());
			parameters += "&band=" + urlEncodeString(info.getBandwidth());
			parameters += "&wifi=" + urlEncodeString(info.getWifiMode().toString());
			LocationInfo loc = info.getLocation();
			parameters += "&city=" + (loc != null ? urlEncodeString(loc.getCity()) : Constants.NOT_APPLICABLE);
			parameters += "&device=" + urlEncodeString(info.getDeviceName());
			parameters += "&sh=" + urlEncodeString(String.valueOf(info.getScreenResolution().getHeight()));
			parameters += "&sw=" + urlEncodeString(String.valueOf(info.getScreenResolution().getWidth()));
			parameters += "&lang=" + urlEncodeString(info.getPhoneLanguage());
			
		} catch (Exception e) {
			Log.e(Constants.TAG, "Unable to get device parameters: " + e.getMessage());
			parameters = "";
		}
		
		return parameters;
	}

	/**
	 * Get the complete ad server request URL
	 * @param AppId - Application id
	 * @param AdSlotId - Slot id
	 * @param data - Data passing along with ad request
	 * @param AppContext - Device application context
	 * @return Ad request URL
	 */
	public static String getAdRequestURL(String AppId, 
										 String AdSlotId, 
										 RequestData data, 
										 Context AppContext) {
		
		// Path is server URL, then the app id, then the slot id, with no encoding of either id.
		String URL = AdServer.getInstance().GetServerURL() + "/" + AppId + "/" + AdSlotId;
		
		String DeviceParams = getDeviceParameters(AppContext);
		if (DeviceParams == null || DeviceParams.length() == 0) {
			DeviceParams = "";
		}
		
		String RequestParams = "";
		if (data != null) {
			RequestParams = data.getRequestURLEncodedParameter();
			if (RequestParams == null || RequestParams.length() == 0) {
				RequestParams = "";
			}
		}
		
		// Device parameters always come before request data. Both begin with "&", so the query
		// starts "?&".
		String finalParams = DeviceParams + RequestParams;
		if (finalParams != null && finalParams.length() > 0) {
			// The whole query, including values, is lowercased, e.g. "&os=JELLY_BEAN" becomes
			// "&os=jelly_bean".
			URL += "?" + finalParams.toLowerCase(Locale.getDefault());
		}
		
		return URL;
	}
	
	/**
	 * Start the html loading timer
	 * @param webView - view object
	 */
	public static void startWebView(WebView webView) {
		if (webView != null) {
			try {
				// Reflection lets this run where WebView has no public onResume. Failure is only
				// logged, and the timers are still resumed.
				Method resumeWebView = WebView.class.getMethod("onResume");
				resumeWebView.invoke(webView);
			} catch (Exception e) {
				Log.e(Constants.TAG, "Unable execute webview onResume");
			}
			webView.resumeTimers();
		}
	}
	
	/**
	 * Stop the html loading timer
	 * @param webView - view object
	 */
	public static void stopWebView(WebView webView) {
		if (webView != null) {
			webView.stopLoading();
			try {
				Method pauseWebView = WebView.class.getMethod("onPause");
				pauseWebView.invoke(webView);
			} catch (Exception e) {
				Log.e(Constants.TAG, "Unable execute webview onPause");
			}
			webView.pauseTimers();
		}
	}

	/**
	 * Return default value on string if it is null
	 * @param val - Value to compare to null
	 * @param defaultVal - Default value
	 * @return input vale or default value
	 */
	public static String IsNull(String val, String defaultVal) {
		// Only null is replaced; an empty string is returned as is.
		return (val != null) ? val : defaultVal;
	}

	/**
	 * Convert device independent pixels to pixels
	 * @param context	The context to get DisplayMetrics
	 * @param dpiValue	The value of DPI
	 * @return pixels value based on parameter DPI value
	 */
	public static int dpiToPixels(Context context, int dpiValue) {
		// The result is truncated toward zero, e.g. 3 dp at density 1.5 gives 4.5, which becomes 4
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpiValue, context.getResources().getDisplayMetrics());
	}

}
