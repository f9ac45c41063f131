package com.torlatra.torrent;

/**
 * The choice of a delete confirmation: whether the downloads' files go too.
 */
class ConfirmOption {
	boolean deleteFiles;

	ConfirmOption(boolean deleteFiles) {
		this.deleteFiles = deleteFiles;
	}
}
