package com.torlatra.torrent;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The keyboard's done key in the new-folder dialog: makes the folder as OK does and closes the
 * dialog.
 */
class CreateFolderEditorActionListener implements TextView.OnEditorActionListener {
    final FileDialogFragment$6 owner;
    final EditText input;
    final MaterialDialog dialog;

    CreateFolderEditorActionListener(FileDialogFragment$6 owner, EditText input, MaterialDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != 6) {
            return false;
        }
        CreateFolderCallback.createFolder(owner.fragment, input.getText().toString());
        dialog.dismiss();
        return true;
    }
}
