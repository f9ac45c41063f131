package com.torlatra.torrent;

import android.content.DialogInterface;

/**
 * The OK button of the add screen's error message (AddDownloadView): the torrent can't be added, so
 * the screen closes as cancelled.
 */
class MalformedDialogListener implements DialogInterface.OnClickListener {
	final AddDownloadView owner;

	MalformedDialogListener(AddDownloadView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finishWithResult(false);
	}
}
