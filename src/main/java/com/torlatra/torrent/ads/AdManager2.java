package com.torlatra.torrent.ads;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.torlatra.torrent.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the ad network's consent settings on the settings screen: a dialog in place of the
 * network's form; no ad network is contacted. Closing it runs the close callback.
 */
public class AdManager2 {
	private final Activity activity;
	private Function0<Unit> closeCallback;

	public AdManager2(Activity activity) {
		this.activity = activity;
	}

	public void setCloseCallback(Function0<Unit> closeCallback) {
		this.closeCallback = closeCallback;
	}

	public void showSettings(boolean cancelable) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.ad_title)
				.setMessage(R.string.ad_placeholder)
				.setPositiveButton(R.string.ad_close, null)
				.setCancelable(cancelable)
				.setOnDismissListener(dialog -> {
					if (closeCallback != null) {
						closeCallback.invoke();
					}
				})
				.show();
	}
}
