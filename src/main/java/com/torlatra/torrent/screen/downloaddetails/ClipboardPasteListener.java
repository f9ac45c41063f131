/*
 * Click handler that puts the clipboard text, read through MainActivity's shared instance, into
 * editText; a null clipboard result leaves the field unchanged.
 */
package com.torlatra.torrent.screen.downloaddetails;

import android.view.View;
import android.widget.EditText;

import com.torlatra.torrent.screen.main.MainActivity;

class ClipboardPasteListener implements View.OnClickListener {

    EditText editText;

    @Override
    public void onClick(View v) {

        String url = MainActivity.instance.readClipboard();
        if (url != null) {
            editText.setText(url);
        }
    }
}
