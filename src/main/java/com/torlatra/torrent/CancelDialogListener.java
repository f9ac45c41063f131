package com.torlatra.torrent;

import android.content.DialogInterface;

/**
 * The "no" button of the add screen's low-space question (AddDownloadView): closes the question, the
 * screen stays for another folder.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final AddDownloadView owner;

	CancelDialogListener(AddDownloadView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
