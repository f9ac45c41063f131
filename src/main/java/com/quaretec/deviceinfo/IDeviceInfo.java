package com.quaretec.deviceinfo;

/**
 * Interface for retrieving device information
 */
public interface IDeviceInfo {

	/**
	 * Acquire user's mobile network name
	 * @return mobile network name
	 */
	public String getMobileNetworkName();
	/**
	 * Acquired Operating System
	 * @return Operating system
	 */	
	public String getOperatingSystem();
	/**
	 * Acquired Operating System version number
	 * @return Operating system version number
	 */
	public String getOperatingSystemVerNo();
	/**
	 * Acquire the device model
	 * @return Device model
	 */
	public String getDeviceName();
	/**
	 * Acquire the device UUID
	 * @return Device UUID
	 */
	public String getUUID();
	/**
	 * Acquire the serial number. Only available on Gingerbread and above
	 * @return Device Serial Number
	 */
	public String getSerialNumber();
	/**
	 * Acquire the device network bandwidth.
	 * @return Network bandwidth
	 */	
	public String getBandwidth();
	/**
	 * Acquire the current location
	 * @return LocationInfor instance
	 */
	public LocationInfo getLocation();
	/**
	 * Acquire the device screen resolution
	 * @return ScreenInfo Instance
	 */	
	public ScreenInfo getScreenResolution();
	/**
	 * Acquire the device default used language
	 * @return Default language of the device
	 */	
	public String getPhoneLanguage();
	/**
	 * Acquire the device wifi status.
	 * @return true if wifi or otherwise
	 */
	public Boolean getWifiMode();	
	
}
