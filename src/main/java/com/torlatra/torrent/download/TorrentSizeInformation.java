/*
 * Immutable value holding free and total byte counts plus three flags about a torrent's size
 * check: an error, an unsupported file size, and no selected files. All five fields are set once
 * in the constructor and together drive equality, hashing and the text form, so instances with the
 * same values are interchangeable.
 */
package com.torlatra.torrent.download;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TorrentSizeInformation {

	public TorrentSizeInformation(
		long freeBytes,
		long totalBytes,
		boolean isErrorSize,
		boolean isUnsupportedFileSize,
		boolean isSelectedFilesEmpty
	) {
		this.freeBytes = freeBytes;
		this.totalBytes = totalBytes;
		this.isErrorSize = isErrorSize;
		this.isUnsupportedFileSize = isUnsupportedFileSize;
		this.isSelectedFilesEmpty = isSelectedFilesEmpty;
	}

	private final long freeBytes;
	private final long totalBytes;
	private final boolean isErrorSize;
	private final boolean isUnsupportedFileSize;
	private final boolean isSelectedFilesEmpty;

	public final long getFreeBytes() {
		return freeBytes;
	}

	public final boolean isErrorSize() {
		return isErrorSize;
	}

	public final boolean isUnsupportedFileSize() {
		return isUnsupportedFileSize;
	}

	@Override
	public boolean equals(@Nullable Object other) {
		// Identity returns true at once; otherwise only another TorrentSizeInformation with all
		// five fields equal matches, and null fails the instanceof test.
		if (this != other) {
			if (other instanceof TorrentSizeInformation) {
				TorrentSizeInformation info = (TorrentSizeInformation)other;
				if (this.freeBytes == info.freeBytes
					&& this.totalBytes == info.totalBytes
					&& this.isErrorSize == info.isErrorSize
					&& this.isUnsupportedFileSize == info.isUnsupportedFileSize
					&& this.isSelectedFilesEmpty == info.isSelectedFilesEmpty) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		long freeBytes = this.freeBytes;
		long totalBytes = this.totalBytes;
		// Each long is folded to an int by XOR of its high and low halves, as Long.hashCode does;
		// for example 0x100000005 gives 1 ^ 5 = 4.
		int result = (int)(freeBytes ^ freeBytes >>> 32);
		result = result * 31 + (int)(totalBytes ^ totalBytes >>> 32);
		// Each flag adds 1 or 0 after the running result is multiplied by 31.
		result = result * 31 + (this.isErrorSize ? 1 : 0);
		result = result * 31 + (this.isUnsupportedFileSize ? 1 : 0);
		result = result * 31 + (this.isSelectedFilesEmpty ? 1 : 0);
		return result;
	}

	@Override
	@NotNull
	public String toString() {
		return "TorrentSizeInformation(freeBytes=" + this.freeBytes
			+ ", totalBytes=" + this.totalBytes
			+ ", isErrorSize=" + this.isErrorSize
			+ ", isUnsupportedFileSize=" + this.isUnsupportedFileSize
			+ ", isSelectedFilesEmpty=" + this.isSelectedFilesEmpty + ")";
	}
}
