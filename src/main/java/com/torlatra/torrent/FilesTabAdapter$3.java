/*
 * Click handler that sends a file action, named by the view's string tag, to the adapter's
 * listener along with the torrent id.
 */
package com.torlatra.torrent;

import android.view.View;

import java.io.File;

class FilesTabAdapter$3 implements View.OnClickListener {
    final FilesTabAdapter adapter;

    FilesTabAdapter$3(FilesTabAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        String path = this.adapter.download.getFullPath();
        // If the download's full path is missing on disk, its destination folder is sent instead.
        if (!new File(path).exists()) {
            path = this.adapter.download.getDestinationFolder();
        }

        if (this.adapter.listener != null) {
            this.adapter.listener.onFileAction(this.adapter.download.getTorrentId(), path, tag);
        }

    }
}
