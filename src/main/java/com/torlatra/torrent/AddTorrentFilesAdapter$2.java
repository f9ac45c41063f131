package com.torlatra.torrent;

import android.view.View;
import android.widget.CheckBox;

import com.torlatra.torrent.utils.FileInfoPackEx;

/**
 * The checkbox tag holds a file path. Only the first item with that path is updated, and a path with
 * no match does nothing.
 */
class AddTorrentFilesAdapter$2 implements View.OnClickListener {
    final AddTorrentFilesAdapter adapter;

    AddTorrentFilesAdapter$2(AddTorrentFilesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();

        for (int i = 0; i < this.adapter.getItemCount(); ++i) {
            if (((FileInfoPackEx) this.adapter.items.get(i)).getPath().equals(tag)) {
                // Uses the box's state after the click, which has already toggled it.
                this.adapter.setFileChecked((FileInfoPackEx) this.adapter.items.get(i), ((CheckBox) view).isChecked(), false);
                break;
            }
        }

    }
}
