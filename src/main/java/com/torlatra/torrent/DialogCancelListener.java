package com.torlatra.torrent;

import android.content.DialogInterface;

/**
 * Closes a dialog of the older settings screen.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
	final PreferenceView owner;

	DialogCancelListener(PreferenceView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
