/*
 * Click handler that moves the file dialog up one folder.
 */
package com.torlatra.torrent;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class FileDialogFragment$7 implements View.OnClickListener {
    final FileDialogFragment fragment;

    FileDialogFragment$7(FileDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // getParentFile returns null at the file-system root, for example "/", so that case shows
        // a short toast instead of navigating.
        File parentFile = new File(this.fragment.currentPath).getParentFile();
        if (parentFile != null) {
            this.fragment.navigateTo(parentFile.getPath());
            // Clearing choices keeps no row checked from the previous folder's listing.
            this.fragment.listView.clearChoices();
        } else {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.no_parent_folder), 0).show();
        }

    }
}
