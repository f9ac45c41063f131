/*
 * Opens a folder chooser for the download destination: an in-app FileDialogFragment when
 * MainView.apiLevel is below 40, otherwise the system document-tree picker.
 */
package com.torlatra.torrent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class AddTorrentDetails$3 implements View.OnClickListener {
    final AddTorrentDetails details;

    AddTorrentDetails$3(AddTorrentDetails details) {
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        if (MainView.apiLevel < 40) {
            FileDialogFragment dialog = new FileDialogFragment();
            Bundle args = new Bundle();
            // The dialog gets its title text under "action" and its starting folder,
            // AddTorrent.params.savePath, under "path".
            args.putString("action", this.details.getResources().getString(R.string.select_destination_folder).toString());
            args.putString("path", AddTorrent.params.savePath);
            dialog.setArguments(args);
            dialog.show(this.details.getActivity().getSupportFragmentManager(), "FileDialogFragment");
        } else {
            // The chosen tree comes back through the fragment's activity-result callback, matched
            // by AddTorrent.openTreeRequestCode.
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            this.details.startActivityForResult(intent, AddTorrent.openTreeRequestCode);
        }
    }
}
