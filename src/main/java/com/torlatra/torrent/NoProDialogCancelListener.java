package com.torlatra.torrent;

import android.content.DialogInterface;

/**
 * The cancel button of the older settings screen's pro offer: closes it.
 */
class NoProDialogCancelListener implements DialogInterface.OnClickListener {
	final PreferenceView owner;

	NoProDialogCancelListener(PreferenceView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
