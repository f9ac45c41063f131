/*
 * Click handler for one row's checkbox. It sets the checkbox to the opposite of the ListView's
 * checked state for that row and reports the new state to the adapter's listener.
 */
package com.torlatra.torrent;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

class DirectoryItemAdapter$1 implements View.OnClickListener {
    final DirectoryItemAdapter adapter;
    final ListView listView;
    final int position;

    DirectoryItemAdapter$1(DirectoryItemAdapter adapter, ListView listView, int position) {
        this.adapter = adapter;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        boolean checked;
        // The ListView's own checked state is only read here, never changed.
        if (!this.listView.isItemChecked(this.position)) {
            checked = true;
        } else {
            checked = false;
        }

        ((CheckBox) view).setChecked(checked);
        // With a null listener the checkbox still flips but no one is told.
        if (this.adapter.listener != null) {
            this.adapter.listener.onItemChecked(this.position, checked);
        }

    }
}
