package com.torlatra.torrent;

import java.io.File;
import java.util.Comparator;

/**
 * The picker's order: folders before files, then names without regard to case.
 */
class FileSortComparator implements Comparator<File> {
	final FileDialog owner;

	FileSortComparator(FileDialog owner) {
		this.owner = owner;
	}

	@Override
	public int compare(File lhs, File rhs) {
		if (lhs.isDirectory() != rhs.isDirectory()) {
			return lhs.isDirectory() ? -1 : 1;
		}
		return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
	}
}
