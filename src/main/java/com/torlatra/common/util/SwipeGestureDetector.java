/*
 * Turns horizontal touch gestures on a view into swipe callbacks on a SwipeListener. onTouch
 * records the X position at touch-down and feeds each event to one reused VelocityTracker. On
 * ACTION_UP it checks distance and speed, and when both exceed 200 it calls onLeftToRightSwipe or
 * onRightToLeftSwipe, which forward to the listener. It returns false for every event, so the view
 * still receives clicks and other touch handling.
 */
package com.torlatra.common.util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class SwipeGestureDetector implements View.OnTouchListener{


	private float upX;
	private float downX;


	private SwipeListener listener;


	private VelocityTracker velocityTracker;


	public SwipeGestureDetector(SwipeListener listener) {
		this.listener = listener;
	}


	public void onRightToLeftSwipe(View v) {
		Log.i("ActivitySwipeDetector", "RightToLeftSwipe!");
		listener.onSwipeLeft();
	}

	public void onLeftToRightSwipe(View v) {
		Log.i("ActivitySwipeDetector", "LeftToRightSwipe!");
		listener.onSwipeRight();
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final int SWIPE_MIN_DISTANCE = 200;
		final int SWIPE_THRESHOLD_VELOCITY = 200;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:{
			downX = event.getX();

			// The tracker is created once and cleared on each new touch-down, so movement from an
			// earlier gesture doesn't feed into this swipe's velocity.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}

			velocityTracker.addMovement(event);

		}
		return false; // allow other events like Click to be processed

		case MotionEvent.ACTION_MOVE:{

			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
		}
		break;

		case MotionEvent.ACTION_UP:{

			upX = event.getX();

			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();			
			}

			// Positive when the finger moved left: down at 500 and up at 200 gives 300, which
			// becomes a right-to-left swipe.
			float deltaX = downX - upX;

			// A unit of 1000 makes getXVelocity report pixels per second, the same unit as the 200
			// threshold.
			velocityTracker.computeCurrentVelocity(1000);

			float velocityX = velocityTracker.getXVelocity();

			Log.i("ActivitySwipeDetector", "X velocity is " + velocityTracker.getXVelocity() + " pixels per second, deltaX:" + deltaX);

			// Speed is tested before distance, so a long but slow drag produces no callback and no
			// log line.
			if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
				// too slow to count as a swipe
			} else if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE) {
				// The swipe must have been long enough to count as a swipe			
				if (deltaX < 0) {
					this.onLeftToRightSwipe(v);
				}
				if (deltaX > 0) {
					this.onRightToLeftSwipe(v);
				}
			}
			else {
				// Let system handle onClick and others
				Log.i("ActivitySwipeDetector", "Swipe was only " +  Math.abs(deltaX) + " long, need at least " + SWIPE_MIN_DISTANCE);
			}
		}
		break;
		}
		// allow other events like Click to be processed
		return false;
	}

}
