/*
 * Click handler that calls cancel on the FileDialogFragment passed to its constructor, closing
 * that dialog.
 */
package com.torlatra.torrent;

import android.view.View;

class FileDialogFragment$5 implements View.OnClickListener {
    final FileDialogFragment fragment;

    FileDialogFragment$5(FileDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.cancel();
    }
}
