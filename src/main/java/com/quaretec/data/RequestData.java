package com.quaretec.data;

import com.quaretec.common.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds name-value pairs appended to the ad request URL. Keys and values are expected to be
 * Strings.
 */
public class RequestData {
	
	/** Storage of request data name-value pair */
	private Map mData;
	
	/**
	 * Initialize object
	 */
	public RequestData() {
		mData = new HashMap();
	}
	
	/**
	 * Initialize object with request data
	 * @param data - request data
	 */
	public RequestData(Map data) {
		mData = new HashMap();
		mData.putAll(data);
	}

	/**
	 * Add ad request data
	 * @param key - Data name key
	 * @param value - Data value
	 */
	public void addRequestData(String key, String value) {
		mData.put(key, value);
	}

	/**
	 * Remove ad request data
	 * @param key - name of data
	 */
	public void removeRequestData(String key) {
		mData.remove(key);
	}

	/**
	 * Remove all request data
	 */	
	public void clearRequestData() {
		mData.clear();
	}

	/**
	 * Get all request data and generate as a string paramter
	 * @return data in string parameter form
	 */
	public String getRequestURLEncodedParameter() {
		String data = "";
		
		Iterator iter = mData.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry pair = (Map.Entry)iter.next();
			String name	 = (String) pair.getKey();
			String value = (String) pair.getValue();
			value = Utility.urlEncodeString(value);
			
			// The leading "&" lets the result be appended straight after the device parameters.
			data += "&" + name + "=" + value;
		}
		
		return data;
	}
	
}
