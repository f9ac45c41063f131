/*
 * Click handler that asks for a new folder name in a MaterialDialog that holds one EditText and
 * has OK and Cancel buttons.
 */
package com.torlatra.torrent;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

class FileDialogFragment$6 implements View.OnClickListener {
    final FileDialogFragment fragment;

    FileDialogFragment$6(FileDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EditText input;
        (input = new EditText(this.fragment.getActivity())).setImeOptions(6);
        MaterialDialog dialog = new MaterialDialog.Builder(this.fragment.getActivity()).title(R.string.create_new_folder).customView(input, false).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new CreateFolderCallback(this, input)).show();
        // The editor listener is attached after show() so that it can be given the built dialog.
        input.setOnEditorActionListener(new CreateFolderEditorActionListener(this, input, dialog));
    }
}
