package com.torlatra.torrent;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * A long press on a row of the multi-select picker checks or clears it; the press is consumed so
 * that the row's click does not also fire.
 */
class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final FileDialog owner;

	FileItemLongClickListener(FileDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean checked = !owner.listView.isItemChecked(position);
		((ImageView) view.findViewById(R.id.file_item_image)).setImageResource(checked
				? R.drawable.ic_check_box_grey600_36dp : R.drawable.ic_check_box_outline_blank_grey600_36dp);
		owner.onCheckedChange(position, checked);
		return true;
	}
}
