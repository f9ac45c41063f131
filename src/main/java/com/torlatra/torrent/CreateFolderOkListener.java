package com.torlatra.torrent;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.io.File;

/**
 * The new-folder dialog's OK button in the older picker: makes the named folder in the picker's
 * folder, which the picker then lists again. The picker is the input's context.
 */
class CreateFolderOkListener implements DialogInterface.OnClickListener {
	final View.OnClickListener owner;
	final EditText input;

	CreateFolderOkListener(View.OnClickListener owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		createFolder((FileDialog) input.getContext(), input.getText().toString());
	}

	/**
	 * An empty name makes nothing; the picker then lists its folder again.
	 */
	static void createFolder(FileDialog picker, String name) {
		if (!name.trim().isEmpty()) {
			new File(picker.currentPath, name.trim()).mkdirs();
		}
		picker.listDirectory(picker.currentPath);
	}
}
