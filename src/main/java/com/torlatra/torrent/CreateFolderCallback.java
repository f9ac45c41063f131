package com.torlatra.torrent;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * The new-folder dialog's buttons: OK makes the named folder in the picker's folder and shows it.
 */
class CreateFolderCallback extends MaterialDialog.ButtonCallback {
    final FileDialogFragment$6 owner;
    final EditText input;

    CreateFolderCallback(FileDialogFragment$6 owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        createFolder(owner.fragment, input.getText().toString());
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.cancel();
    }

    /**
     * An empty name makes nothing; the picker then shows the new folder's parent again.
     */
    static void createFolder(FileDialogFragment fragment, String name) {
        if (!name.trim().isEmpty()) {
            new File(fragment.currentPath, name.trim()).mkdirs();
        }
        fragment.navigateTo(fragment.currentPath);
    }
}
