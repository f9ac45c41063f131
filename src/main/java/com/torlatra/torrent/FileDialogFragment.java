/*
 * Builds a plain dialog whose content is one ListView: a header row with three buttons, then the
 * subfolder names of currentPath. The button listeners and CreateFolderCallback share currentPath
 * and call back into navigateTo or cancel. navigateTo is the one place where currentPath changes
 * and the list is refilled, so a tap on a folder, creating a folder and the start-up path all go
 * through it.
 */
package com.torlatra.torrent;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The folder picker whose buttons are FileDialogFragment$5 (cancel), $6 (new folder) and $7 (up
 * one folder): the folders of currentPath in listView, a tap on one opening it. It starts at the
 * "path" argument.
 */
public class FileDialogFragment extends DialogFragment {
    String currentPath;
    ListView listView;
    private ArrayAdapter<String> folders;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout buttons = new LinearLayout(getActivity());
        Button up = new Button(getActivity());
        up.setText(R.string.up_dir);
        up.setOnClickListener(new FileDialogFragment$7(this));
        Button create = new Button(getActivity());
        create.setText(R.string.create_new_folder);
        create.setOnClickListener(new FileDialogFragment$6(this));
        Button cancel = new Button(getActivity());
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new FileDialogFragment$5(this));
        buttons.addView(up);
        buttons.addView(create);
        buttons.addView(cancel);

        listView = new ListView(getActivity());
        listView.addHeaderView(buttons);
        // The backing list must be a growable ArrayList because navigateTo clears and refills it;
        // a fixed-size list would throw UnsupportedOperationException.
        folders = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(folders);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The header row is position 0, so list positions run one ahead of the adapter: a tap
            // on position 3 opens folders.getItem(2).
            if (position > 0) {
                navigateTo(new File(currentPath, folders.getItem(position - 1)).getPath());
            }
        });
        // Without a "path" argument the picker starts in the app's private files folder.
        String path = getArguments() != null ? getArguments().getString("path") : null;
        navigateTo(path != null ? path : getActivity().getFilesDir().getPath());

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(listView);
        return dialog;
    }

    /**
     * Shows the folders of path, sorted by name.
     */
    void navigateTo(String path) {
        currentPath = path;
        folders.clear();
        // listFiles returns null when the path is not a readable folder; the list then stays
        // empty, yet currentPath has already moved there.
        File[] children = new File(path).listFiles(File::isDirectory);
        if (children != null) {
            String[] names = new String[children.length];
            for (int i = 0; i < children.length; i++) {
                names[i] = children[i].getName();
            }
            // Case is ignored, so "b", "A", "c" show as "A", "b", "c".
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            folders.addAll(names);
        }
        folders.notifyDataSetChanged();
    }

    /**
     * Closes the picker without choosing a folder.
     */
    void cancel() {
        dismiss();
    }
}
