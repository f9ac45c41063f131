package com.torlatra.torrent;

import android.content.DialogInterface;
import android.view.View;

/**
 * The OK button of the older picker's (FileDialog) message that a folder is not writable: closes
 * the message. Its owner is the picker's select button listener.
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
	final View.OnClickListener owner;

	DialogDismissListener(View.OnClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
