/*
 * Copies a DownloadInfo file entry's path, size, enabled flag and priority, and adds its first and
 * last piece indexes and a relative path.
 */
package com.torlatra.torrent.utils;

import com.torlatra.bitTorrent.DownloadInfo;

public class FileInfoPackEx extends DownloadInfo.FileInfoPack {
	public int firstPiece;
	public int lastPiece;
	public String filePath;
	
	public FileInfoPackEx(DownloadInfo.FileInfoPack info, String relPath, int firstPiece, int lastPiece){
		super(info.getPath(), info.getSize(), info.getEnabled());
		setPriority(info.getPriority());
		this.firstPiece = firstPiece;
		this.lastPiece = lastPiece;
		this.filePath = relPath;
	}

	/**
	 * A path that ends in a separator names a folder.
	 */
	public boolean isDirectory() {
		return filePath.endsWith("/");
	}
}
