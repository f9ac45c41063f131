/*
 * Click handler tied to one FileInfoPackEx item that passes the checkbox's new state to
 * setFileChecked, with both trailing flags false.
 */
package com.torlatra.torrent;

import android.view.View;
import android.widget.CheckBox;

import com.torlatra.torrent.utils.FileInfoPackEx;

class FilesTabAdapter$4 implements View.OnClickListener {
    final FileInfoPackEx item;
    final FilesTabAdapter adapter;

    FilesTabAdapter$4(FilesTabAdapter adapter, FileInfoPackEx item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // isChecked already reflects the toggle this click just made.
        boolean checked = ((CheckBox) view).isChecked();
        this.adapter.setFileChecked(this.item, checked, false, false);
    }
}
