package com.torlatra.torrent.ads;

import android.app.Activity;

import com.torlatra.torrent.billing.ui.BillingManager;

/**
 * The older screens' way to the pro purchase: the program's billing flow, started once the store
 * connection is set up.
 */
public class AdHelper {
	private static AdHelper instance;

	public static synchronized AdHelper getInstance() {
		if (instance == null) {
			instance = new AdHelper();
		}
		return instance;
	}

	public void buyPro(Activity activity) {
		final BillingManager[] billing = new BillingManager[1];
		billing[0] = new BillingManager(activity, () -> billing[0].launchPurchaseFlow());
		billing[0].startConnection();
	}
}
