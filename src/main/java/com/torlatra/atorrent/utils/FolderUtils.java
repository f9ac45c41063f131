/*
 * Lists the device's storage roots and builds an anchored popup offering the standard public
 * folders under each root. createFolderPopup takes its roots from getStorageDirectories. It
 * returns the popup without showing it, so the caller shows it and handles picks.
 */
package com.torlatra.atorrent.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.torlatra.torrent.App;

import java.io.File;
import java.util.ArrayList;

/**
 * Folder helpers of the add screen: the device's storage roots, and a popup of the usual
 * destination folders on them.
 */
public class FolderUtils {
	/**
	 * Each name is both the popup label and the subfolder created under a root.
	 */
	private static final String[] SPECIAL_FOLDERS = { Environment.DIRECTORY_DOWNLOADS,
			Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PICTURES,
			Environment.DIRECTORY_DOCUMENTS };

	/**
	 * The primary external storage first, then each other volume's root.
	 */
	public static String[] getStorageDirectories() {
		ArrayList<String> roots = new ArrayList<String>();
		roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		for (String path : com.torlatra.core.common.util.StorageUtils.INSTANCE
				.getExternalStoragePaths(App.Companion.getAppContext())) {
			// An app-specific path such as /storage/X/Android/data/pkg/files is cut back to its
			// volume root /storage/X.
			int app = path.indexOf("/Android/");
			String root = app > 0 ? path.substring(0, app) : path;
			// Keeps each root once, in first-seen order, so a volume reached by two paths is
			// listed only once.
			if (!roots.contains(root))
				roots.add(root);
		}
		return roots.toArray(new String[0]);
	}

	public static ListPopupWindow createFolderPopup(Context context, View anchor) {
		ArrayList<FolderItem> items = new ArrayList<FolderItem>();
		// Two roots give ten entries, grouped by root.
		for (String root : getStorageDirectories())
			for (String folder : SPECIAL_FOLDERS)
				items.add(new FolderItem(folder, new File(root, folder).getPath()));
		ListPopupWindow popup = new ListPopupWindow(context);
		popup.setAdapter(new ArrayAdapter<FolderItem>(context, android.R.layout.simple_list_item_1, items));
		popup.setAnchorView(anchor);
		popup.setModal(true);
		return popup;
	}
}
