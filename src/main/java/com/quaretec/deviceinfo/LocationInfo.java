package com.quaretec.deviceinfo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.quaretec.common.Constants;
import com.quaretec.common.Utility;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This wrapper class return the location information based on GPS or Network location to determine the city when request ad
 */
public class LocationInfo {
	
	private Location mLocation;
	private Context mDeviceContext;
	
	public LocationInfo(Location location, Context deviceContext) {
		mLocation = location;
		mDeviceContext = deviceContext;
	}
	
	/**
	 * Get the longitude
	 * @return Longitude
	 */
	public double getLongitude() {
		return mLocation.getLongitude();
	}
	
	/**
	 * Get the latitude
	 * @return Latitude
	 */
	public double getLatitude() {
		return mLocation.getLatitude();
	}
	
	/**
	 * Get city.
	 * If exception is thrown, the value will be set to "N/A"
	 * @return city of the location
	 */
	public String getCity() {
		String city = null;
		
		Geocoder gcd = new Geocoder(mDeviceContext, Locale.getDefault());		
		try {
			List<Address> addresses = gcd.getFromLocation(getLatitude(), getLongitude(), 1);
		    if (addresses != null && addresses.size() > 0) {
		    	city = addresses.get(0).getLocality();
		    }			
		} catch (IOException e) {
			Log.e(Constants.TAG, e.getMessage());
			return Constants.NOT_APPLICABLE;
		}
		
		return Utility.IsNull(city, Constants.NOT_APPLICABLE);
	}

}
