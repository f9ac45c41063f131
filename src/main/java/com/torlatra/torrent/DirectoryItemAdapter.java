/*
 * Fills each row of a multiple-choice ListView with a file's name, with a slash added for folders,
 * and a check box. The box's state is not stored here: on every bind it is read from the
 * ListView's own checked positions.
 */
package com.torlatra.torrent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Files and folders of a multiple-choice list, each with a box that follows the list's checked
 * state; a box click (DirectoryItemAdapter$1) is reported to the listener.
 */
class DirectoryItemAdapter extends ArrayAdapter<File> {
	interface OnItemCheckedListener {
		void onItemChecked(int position, boolean checked);
	}

	final OnItemCheckedListener listener;

	DirectoryItemAdapter(Context context, List<File> items, OnItemCheckedListener listener) {
		super(context, R.layout.directory_check_item, items);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.directory_check_item, parent, false);
		// The cast holds only when this adapter is set on a ListView; any other parent throws
		// ClassCastException.
		ListView listView = (ListView) parent;
		File item = getItem(position);
		((TextView) view.findViewById(R.id.directory_item_name)).setText(item.isDirectory() ? item.getName() + "/" : item.getName());
		CheckBox box = (CheckBox) view.findViewById(R.id.directory_item_check);
		// A recycled row still shows its previous item's box state, so the box is set again from
		// the list on every bind.
		box.setChecked(listView.isItemChecked(position));
		// A fresh listener per bind carries this row's current position, so a recycled view never
		// reports the position it showed before.
		box.setOnClickListener(new DirectoryItemAdapter$1(this, listView, position));
		return view;
	}
}
