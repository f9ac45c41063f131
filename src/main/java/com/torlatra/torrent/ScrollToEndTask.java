package com.torlatra.torrent;

/**
 * Scrolls the picker's list to its last row, posted so that it runs after the current layout pass.
 */
class ScrollToEndTask implements Runnable {
	final FileDialog owner;

	ScrollToEndTask(FileDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.listView.setSelection(owner.listView.getCount() - 1);
	}
}
