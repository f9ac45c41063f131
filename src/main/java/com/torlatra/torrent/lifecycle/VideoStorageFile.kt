/*
 * Holds a scanned video path and its isExternal flag, with equality and hashing over both fields.
 */
package com.torlatra.torrent.lifecycle

class VideoStorageFile(val path: String, val isExternal: Boolean) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is VideoStorageFile && path == other.path && isExternal == other.isExternal
        }
    }

    override fun hashCode(): Int {
        // For example, with isExternal true the hash is 31 times the path's hash plus 1.
        return 31 * path.hashCode() + (if (isExternal) 1 else 0)
    }

    override fun toString(): String {
        return "VideoStorageFile(path=$path, isExternal=$isExternal)"
    }
}
