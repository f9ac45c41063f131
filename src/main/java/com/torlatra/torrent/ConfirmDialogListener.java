package com.torlatra.torrent;

import android.content.DialogInterface;

/**
 * The "yes" button of the add screen's low-space question (AddDownloadView): starts the download
 * anyway.
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final AddDownloadView owner;

	ConfirmDialogListener(AddDownloadView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.finishWithResult(true);
	}
}
