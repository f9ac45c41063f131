package com.torlatra.atorrent.utils;

/**
 * One storage root in the file picker's popup: its label and its path.
 */
public class PathItem {
	private final String name;
	private final String path;

	public PathItem(String name, String path) {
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
