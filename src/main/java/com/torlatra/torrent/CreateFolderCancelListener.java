package com.torlatra.torrent;

import android.content.DialogInterface;
import android.view.View;

/**
 * The new-folder dialog's cancel button in the older picker: closes the dialog.
 */
class CreateFolderCancelListener implements DialogInterface.OnClickListener {
	final View.OnClickListener owner;

	CreateFolderCancelListener(View.OnClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
