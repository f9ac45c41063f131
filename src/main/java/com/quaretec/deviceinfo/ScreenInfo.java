package com.quaretec.deviceinfo;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;

/**
 * This wrapper class return the screen information
 */
public class ScreenInfo {
	/**
	 * Reports pixel sizes from the given metrics, which depend on the current orientation.
	 */
	DisplayMetrics mMetrics;
	
	public ScreenInfo(DisplayMetrics metrics) {
		mMetrics = metrics;
	}
	
	/**
	 * Get the device screen height in pixel
	 * @return screen height in pixel
	 */	
	public int getHeight() {
		return mMetrics.heightPixels;
	}

	/**
	 * Get the device screen width in pixel
	 * @return screen width in pixel
	 */		
	public int getWidth() {
		return mMetrics.widthPixels;
	}
	
	/**
	 * The format uses only integers, so the locale-free String.format lint warning is suppressed.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format("Height: %d, Width: %d", getHeight(), getWidth());
	}
}
