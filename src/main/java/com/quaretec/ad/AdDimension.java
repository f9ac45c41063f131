/*
 * Pairs an ad's width and height; the constructor takes width first.
 */
package com.quaretec.ad;

public class AdDimension {
	
	public int height, width;
	
	public AdDimension (int width, int height) {
		this.height = height;
		this.width = width;
	}
}
