package com.torlatra.torrent;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The keyboard's done key in the new-folder dialog: makes the folder as OK does and closes the
 * dialog. In the older picker (FileDialog), which is the input's context, the owner is its button's
 * click listener.
 */
class CreateFolderEditorActionListener implements TextView.OnEditorActionListener {
    FileDialogFragment$6 owner;
    final EditText input;
    final Dialog dialog;

    CreateFolderEditorActionListener(FileDialogFragment$6 owner, EditText input, MaterialDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }

    CreateFolderEditorActionListener(View.OnClickListener owner, EditText input, Dialog dialog) {
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != 6) {
            return false;
        }
        if (owner != null) {
            CreateFolderCallback.createFolder(owner.fragment, input.getText().toString());
        } else {
            CreateFolderOkListener.createFolder((FileDialog) input.getContext(), input.getText().toString());
        }
        dialog.dismiss();
        return true;
    }
}
