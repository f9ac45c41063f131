/*
 * An ArrayAdapter over File items that inflates one row per file from the given layout. Each bind
 * sets the file name, then picks the image. In add mode a regular file shows a box drawn from the
 * ListView's checked state, and a tap asks the listener to flip that state. Any other item shows
 * the folder icon and cannot be clicked. The adapter keeps no checked state of its own, so the box
 * only changes after the list's checked state changes and the row is bound again.
 */
package com.torlatra.torrent.dialog.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatra.torrent.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the file picker: folders, and in add mode the .torrent files with a box that checks
 * them.
 */
public class DirectoryAdapter extends ArrayAdapter<File> {

    /**
     * Told when a row's box is checked or cleared.
     */
    public interface CheckedChangeListener {
        void onCheckedChange(int position, boolean isChecked);
    }

    /**
     * The same layout is passed to the superclass and is used to inflate rows that are not
     * recycled.
     */
    private final int layout;
    private final boolean addTorrentMode;
    private final CheckedChangeListener listener;

    public DirectoryAdapter(Context context, int layout, ArrayList<File> files, boolean addTorrentMode,
                            CheckedChangeListener listener) {
        super(context, layout, files);
        this.layout = layout;
        this.addTorrentMode = addTorrentMode;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled rows are reused as they are, so both branches below reset the image and its
        // click handling. Setting a click listener makes the image clickable again after the
        // folder branch disabled it.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        File file = getItem(position);
        ((TextView) row.findViewById(R.id.file_item_name)).setText(file.getName());
        ImageView image = (ImageView) row.findViewById(R.id.file_item_image);
        if (addTorrentMode && file.isFile()) {
            // Casting parent to ListView means this adapter must back a ListView. checked is
            // captured at bind time, so a tap passes the opposite of the state the box shows.
            final boolean checked = ((ListView) parent).isItemChecked(position);
            image.setImageResource(checked ? R.drawable.ic_check_box_grey600_36dp
                    : R.drawable.ic_check_box_outline_blank_grey600_36dp);
            // In add mode the listener must be non-null, or a tap on a file's box fails.
            image.setOnClickListener(v -> listener.onCheckedChange(position, !checked));
        } else {
            image.setImageResource(R.drawable.folder);
            image.setOnClickListener(null);
            image.setClickable(false);
        }
        return row;
    }
}
