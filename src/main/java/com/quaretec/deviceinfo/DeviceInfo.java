package com.quaretec.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quaretec.common.Constants;
import com.quaretec.common.Utility;

import java.lang.reflect.Field;

/**
 * To retrieve device/user information
 */
public class DeviceInfo implements IDeviceInfo {
	private Context mDeviceContext;
	
	public DeviceInfo(Context deviceContext) {
		mDeviceContext = deviceContext;
	}
	
	/**
	 * Acquired the mobile network name. If exception is thrown, value will be set to "N/A" 
	 * @return mobile network name
	 */
	@Override
	public String getMobileNetworkName() {
		
		String mobileNetworkName = Constants.NOT_APPLICABLE;
		try {
			TelephonyManager tele = (TelephonyManager) mDeviceContext.getSystemService(Context.TELEPHONY_SERVICE);
			mobileNetworkName = Utility.IsNull(tele.getNetworkOperatorName(), Constants.NOT_APPLICABLE);
		} catch (Exception e) {
			Log.e(Constants.TAG, e.getMessage());
		}
		return mobileNetworkName;
	}

	
	/**
	 * Acquired Operating System. If exception is thrown, value will be set to "N/A"
	 * @return Operating system
	 */
	@Override
	public String getOperatingSystem() {
		String operatingSystem = Constants.NOT_APPLICABLE;
		try {
			String name = "";
			Field[] fields = android.os.Build.VERSION_CODES.class.getFields();
		    for (Field field: fields) {
		        String fieldName = field.getName();
		        int offset = -1;
		        try {
		        	// The fields are static, so the object argument is ignored.
		        	offset = field.getInt(new Object());
		        } catch (IllegalArgumentException e) {
					Log.e(Constants.TAG, e.getMessage());
		        } catch (IllegalAccessException e) {
					Log.e(Constants.TAG, e.getMessage());
				} catch (NullPointerException e) {
					Log.e(Constants.TAG, e.getMessage());
				}
		        if (offset == Build.VERSION.SDK_INT) {
		            name = fieldName;
		        }
		    }
			// When no field matches, name stays "". IsNull keeps it, so "" is returned rather than
			// "N/A".
			operatingSystem = Utility.IsNull(name, Constants.NOT_APPLICABLE);
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getOperatingSystem", e.getMessage());
		}
		return operatingSystem;
	}

	/**
	 * Acquired Operating System version number. If exception is thrown, value will be set to "N/A"
	 * @return Operating system version number
	 */	
	@Override
	public String getOperatingSystemVerNo() {
		String operatingVersionNo = Constants.NOT_APPLICABLE;
		try {
			operatingVersionNo = Utility.IsNull(android.os.Build.VERSION.RELEASE, Constants.NOT_APPLICABLE);
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getOperatingSystemVerNo", e.getMessage());
		}
		return operatingVersionNo;
	}
	
	/**
	 * Acquired device model. If exception is thrown, value will be set to "N/A"
	 * @return Device model
	 */
	@Override
	public String getDeviceName() {
		String deviceName = Constants.NOT_APPLICABLE;
		try {
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			// String concatenation never yields null, so the IsNull call below never substitutes.
			deviceName = manufacturer + " " + model;
			deviceName = Utility.IsNull(deviceName, Constants.NOT_APPLICABLE);
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getDeviceName", e.getMessage());
		}
		return deviceName;
	}
	
	/**
	 * Acquired device UUID. If exception is thrown, value will be set to "N/A"
	 * @return Device UUID
	 */
	@Override
	public String getUUID() {
		String deviceUUID = Constants.NOT_APPLICABLE;
		try {
			TelephonyManager tele = (TelephonyManager) mDeviceContext.getSystemService(Context.TELEPHONY_SERVICE);
    		deviceUUID = Utility.IsNull(tele.getDeviceId(), Constants.NOT_APPLICABLE);
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getUUID", e.getMessage());
		}
		return deviceUUID;
	}
	
	/**
	 * Acquired serial number. Only available on Gingerbread and above.
	 * If exception is thrown or the OS does not meet requirement, value will be set to "N/A"
	 * @return Device Serial Number
	 */
	@Override
	public String getSerialNumber() {
		String serialNumber = Constants.NOT_APPLICABLE;
		try {
			// Build.SERIAL exists only above FROYO. Older devices keep "N/A".
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				serialNumber = Utility.IsNull(Build.SERIAL, Constants.NOT_APPLICABLE);
			}
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getSerialNumber", e.getMessage());
		}
		return serialNumber;
	}

	
	/**
	 * Acquired Bandwidth. If exception is thrown, value will be set to "N/A"
	 * @return Network bandwidth
	 */
	@Override
	public String getBandwidth() {
		String bandwidth = "Unknown";
		try {
			
			TelephonyManager tele = (TelephonyManager) mDeviceContext.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tele.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:     return "2G";
                case TelephonyManager.NETWORK_TYPE_CDMA:      return "2G";
                case TelephonyManager.NETWORK_TYPE_EDGE:      return "2G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:     return "3G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:    return "3G";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:    return "3G";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:      return "2G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:     return "3G";
                case TelephonyManager.NETWORK_TYPE_HSPA:      return "3G";
                case TelephonyManager.NETWORK_TYPE_HSPAP:     return "3G";
                case TelephonyManager.NETWORK_TYPE_HSUPA:     return "3G";
                case TelephonyManager.NETWORK_TYPE_IDEN:      return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:       return "4G";
                case TelephonyManager.NETWORK_TYPE_UMTS:      return "3G";
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:   return "Unknown";					
			}
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getBandwidth", e.getMessage());
			bandwidth = Constants.NOT_APPLICABLE;
		}
		return bandwidth;
	}

	/**
	 * Acquired Wifi Mode.
	 * @return true if wifi or otherwise
	 */
	@Override
	public Boolean getWifiMode() {
		Boolean wifiMode = false;
		try {
			NetworkInfo info = getNetworkInfo();
			if ((info != null) && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
				wifiMode = true;
			}
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getWifiMode", e.getMessage());
		}
		return wifiMode;
	}

	/**
	 * Acquired GPS/Network location. Requires the ACCESS_FINE_LOCATION permission
	 * @return LocationInfo instance
	 */
	@Override
	public LocationInfo getLocation() {
		LocationInfo locInfo = null;
		try {			
			//If and only if has access-fine-location
			if (checkWriteExternalPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == true) {
				Location location = getLastBestLocation();
				if (location != null) {
					locInfo = new LocationInfo(location, mDeviceContext);
				}
			}
			
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getLocation", e.getMessage());
		}
		return locInfo;
	}
	
	/**
	 * Acquired device screen resolution. If exception is thrown, value will be set to null
	 * @return ScreenInfo Instance
	 */
	@Override
	public ScreenInfo getScreenResolution() {
		ScreenInfo screenInfo = null;
		try {
			DisplayMetrics metrics = mDeviceContext.getResources().getDisplayMetrics();
			screenInfo = new ScreenInfo(metrics);
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getScreenResolution", e.getMessage());
		}
		return screenInfo;
	}
	
	/**
	 * Returns the locale's display name in the default locale, e.g. "English (United States)".
	 */
	@Override
	public String getPhoneLanguage() {
		String defaultLanguage = Constants.NOT_APPLICABLE;
		try {
			defaultLanguage = Utility.IsNull(mDeviceContext.getResources().getConfiguration().locale.getDisplayName(),
											 Constants.NOT_APPLICABLE);
		} catch (Exception e) {
			Log.e("QuaretecAndroildLib: getScreenResolution", e.getMessage());
		}
		return defaultLanguage;
	}
	
	// Return the network info
	private NetworkInfo getNetworkInfo() {
		ConnectivityManager mgr = (ConnectivityManager)mDeviceContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		return info;
	}
		
	// Retrieve Last Best location
	private Location getLastBestLocation() {
		LocationManager locManager = (LocationManager) mDeviceContext.getSystemService(Context.LOCATION_SERVICE);
	    
		Location gpsLocation = null;
	    Location networkLocation = null;
	    
	    gpsLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    networkLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

	    //select the more recent
	    long deltaTime = 0;
	    
	    if (deltaTime < (gpsLocation != null ? gpsLocation.getTime() : 0) - (networkLocation != null ? networkLocation.getTime() : 0)) {
	        return gpsLocation;
	    }else{
	        return networkLocation;
	    }
	}
	
	// Check the existence of specific permission
	private boolean checkWriteExternalPermission(String permission) {
	    String p = permission;
	    int res = mDeviceContext.checkCallingOrSelfPermission(p);
	    return (res == PackageManager.PERMISSION_GRANTED);      
	} 
}
