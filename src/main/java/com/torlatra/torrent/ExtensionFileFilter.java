package com.torlatra.torrent;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that end with the picker's extension ("ext" extra).
 */
class ExtensionFileFilter implements FilenameFilter {
	final FileDialog owner;

	ExtensionFileFilter(FileDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(owner.extensionFilter);
	}
}
