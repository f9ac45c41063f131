package com.torlatra.atorrent.utils;

/**
 * One destination folder in the add screen's popup: its label and its path.
 */
public class FolderItem {
	private final String name;
	private final String path;

	public FolderItem(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return name;
	}
}
