package com.torlatra.common.util;

/**
 * Receives the horizontal swipes that SwipeGestureDetector recognises.
 */
public interface SwipeListener {

	/** The finger moved from right to left. */
	void onSwipeLeft();

	/** The finger moved from left to right. */
	void onSwipeRight();
}
