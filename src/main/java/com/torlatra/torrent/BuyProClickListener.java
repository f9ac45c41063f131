package com.torlatra.torrent;

import android.content.DialogInterface;

import com.torlatra.torrent.ads.AdHelper;

/**
 * The buy button of the older settings screen's pro offer: starts the purchase and leaves the
 * settings.
 */
class BuyProClickListener implements DialogInterface.OnClickListener {
	final PreferenceView owner;

	BuyProClickListener(PreferenceView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AdHelper.getInstance().buyPro(owner);
		owner.finish();
	}
}
