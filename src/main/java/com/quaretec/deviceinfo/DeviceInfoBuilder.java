package com.quaretec.deviceinfo;

import android.content.Context;

/**
 * To retrieve device information
 */
public class DeviceInfoBuilder {
	
	/**
	 * Get the device information
	 * @param DeviceContext of the application
	 */
	public static IDeviceInfo getDeviceInfo(Context DeviceContext) {
		// Builds a fresh instance each call. Values are read when its getters run.
		return new DeviceInfo(DeviceContext);
	}

}
