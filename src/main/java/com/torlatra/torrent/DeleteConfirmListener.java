package com.torlatra.torrent;

import android.content.DialogInterface;

/**
 * The OK button of the toolbar's delete confirmation: the engine deletes the checked downloads,
 * with their files when the option says so.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final ConfirmOptionClickListener owner;
	private final ConfirmOption option;

	DeleteConfirmListener(ConfirmOptionClickListener owner, ConfirmOption option) {
		this.owner = owner;
		this.option = option;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainView.mainActivity.client.removeDownloads(owner.toolbar.adapter.getCheckedIds(), option.deleteFiles ? 1 : 0);
	}
}
