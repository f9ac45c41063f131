/*
 * Builds a modal popup, anchored to a view, that lists the storage roots FolderUtils finds. Also
 * checks whether a folder can be written, through the shared core storage helper.
 */
package com.torlatra.atorrent.utils;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import java.io.File;
import java.util.ArrayList;

/**
 * Storage helpers of the file picker: a popup of the device's storage roots, and the write check.
 */
public class StorageUtils {

	public static ListPopupWindow createPathPopup(Context context, View anchor) {
		ArrayList<PathItem> items = new ArrayList<PathItem>();
		for (String root : FolderUtils.getStorageDirectories())
			items.add(new PathItem(new File(root).getName(), root));
		ListPopupWindow popup = new ListPopupWindow(context);
		popup.setAdapter(new ArrayAdapter<PathItem>(context, android.R.layout.simple_list_item_1, items));
		popup.setAnchorView(anchor);
		popup.setModal(true);
		return popup;
	}

	public static boolean isWritable(File dir) {
		return com.torlatra.core.common.util.StorageUtils.INSTANCE.isWritableDirectory(dir);
	}
}
