/*
 * Click handler on a file row that opens the file in OpenSingleFileActivity, with the resolved
 * path passed as the "path" extra.
 */
package com.torlatra.torrent;

import android.content.Intent;
import android.view.View;

import com.torlatra.torrent.presentation.ui.screen.opensinglefile.OpenSingleFileActivity;

class FilesTabAdapter$1 implements View.OnClickListener {
    final FilesTabAdapter adapter;

    FilesTabAdapter$1(FilesTabAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Integer tag = (Integer) view.getTag();
        // The Integer tag is the row position. Directories, and files that canOpen rejects, are
        // ignored, so clicking them does nothing.
        if (!this.adapter.getItem(tag.intValue()).isDirectory() && this.adapter.canOpen(this.adapter.getItem(tag.intValue()).filePath)) {
            String path = this.adapter.resolvePath(this.adapter.getItem(tag.intValue()).filePath);
            Intent intent = new Intent(this.adapter.context, OpenSingleFileActivity.class);
            intent.putExtra("path", path);
            this.adapter.context.startActivity(intent);
        }

    }
}
