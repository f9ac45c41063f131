/*
 * Models the two kinds of row in a torrent's file list, folders and files, as adapter items keyed
 * by an id. A folder holds its name, depth, expansion state and a mutable check flag. A file holds
 * its paths, status flags, two progress values and two size strings. From these, a file derives
 * its combined paths, the size and progress it shows, and whether it can be toggled, each computed
 * once on first read. Both types compare, hash and print by every constructor field.
 */
package com.torlatra.torrent.presentation.ui.common.torrentfileadapter

import com.torlatra.torrent.format.util.path.PathChecker
import app.recycler.AdapterItem

sealed class FileItem : AdapterItem<Any> {

    /**
     * Folder ids are Int while file ids are String; AdapterItem<Any> lets each subtype fix its own
     * id type.
     */
    class Folder(
        override val id: Int,
        val name: String,
        val deep: Int,
        val isExpanded: Boolean = true,
        var isChecked: Boolean = true
    ) : FileItem() {

        /**
         * Equality spans every field, including the mutable isChecked, so flipping a folder's
         * check flag makes it unequal to a copy taken before.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Folder) return false

            if (id != other.id) return false
            if (name != other.name) return false
            if (deep != other.deep) return false
            if (isExpanded != other.isExpanded) return false
            if (isChecked != other.isChecked) return false

            return true
        }

        /**
         * Mixes the same fields as equals with factor 31, booleans counting as 1 or 0, so equal
         * folders always hash equal.
         */
        override fun hashCode(): Int {
            var result = id
            result = 31 * result + name.hashCode()
            result = 31 * result + deep
            result = 31 * result + (if (isExpanded) 1 else 0)
            result = 31 * result + (if (isChecked) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Folder(id=$id, name=$name, deep=$deep, isExpanded=$isExpanded, isChecked=$isChecked)"
        }
    }

    class TorrentFile (
        override val id: String,
        val index: Int,
        val deep: Int,
        val path: String,
        val name: String,
        val localPath: String,
        val torrentPath: String,
        val isCompleted: Boolean,
        val isDeleted: Boolean,
        val isViewed: Boolean,
        val isChecked: Boolean,
        val torrentIsPaused: Boolean,
        val resumedFileProgress: Int,
        val pausedFileProgress: Int,
        private val _size: String,
        val totalSize: String
    ) : FileItem() {

        /**
         * Plain concatenation with no separator: localPath "a/b/" and name "y.mp4" give
         * "a/b/y.mp4", so localPath must carry its own trailing slash.
         */
        val localFilePath: String by lazy {
            localPath + name
        }

        /**
         * Inserts one slash: torrentPath "/dl/Movie" and localPath "a/" give "/dl/Movie/a/".
         */
        val torrentFilePath: String by lazy {
            torrentPath + '/' + localPath
        }

        val torrentFileWithName: String by lazy {
            torrentFilePath + name
        }

        /**
         * Checks the same string that localFilePath builds, and keeps the result after the first
         * read.
         */
        val validHash: Boolean by lazy {
            PathChecker.check(localPath + name)
        }

        /**
         * A checked file shows _size, an unchecked one totalSize.
         */
        val displaySize: String by lazy {
            if (isChecked) _size else totalSize
        }

        /**
         * Picks resumedFileProgress when checked, pausedFileProgress otherwise.
         */
        val progress: Int by lazy {
            if (isChecked) resumedFileProgress else pausedFileProgress
        }

        /**
         * Parsed as (!isChecked && !isCompleted) || isDeleted: a deleted file is always
         * toggleable, and an unchecked incomplete one is too, but a checked file is not unless it
         * is deleted.
         */
        val toggleable: Boolean by lazy {
            !isChecked && !isCompleted || isDeleted
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TorrentFile) return false

            if (id != other.id) return false
            if (index != other.index) return false
            if (deep != other.deep) return false
            if (path != other.path) return false
            if (name != other.name) return false
            if (localPath != other.localPath) return false
            if (torrentPath != other.torrentPath) return false
            if (isCompleted != other.isCompleted) return false
            if (isDeleted != other.isDeleted) return false
            if (isViewed != other.isViewed) return false
            if (isChecked != other.isChecked) return false
            if (torrentIsPaused != other.torrentIsPaused) return false
            if (resumedFileProgress != other.resumedFileProgress) return false
            if (pausedFileProgress != other.pausedFileProgress) return false
            if (_size != other._size) return false
            if (totalSize != other.totalSize) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + index
            result = 31 * result + deep
            result = 31 * result + path.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + localPath.hashCode()
            result = 31 * result + torrentPath.hashCode()
            result = 31 * result + (if (isCompleted) 1 else 0)
            result = 31 * result + (if (isDeleted) 1 else 0)
            result = 31 * result + (if (isViewed) 1 else 0)
            result = 31 * result + (if (isChecked) 1 else 0)
            result = 31 * result + (if (torrentIsPaused) 1 else 0)
            result = 31 * result + resumedFileProgress
            result = 31 * result + pausedFileProgress
            result = 31 * result + _size.hashCode()
            result = 31 * result + totalSize.hashCode()
            return result
        }

        /**
         * Prints under the label File, not TorrentFile.
         */
        override fun toString(): String {
            return "File(id=$id, index=$index, deep=$deep, path=$path, name=$name, " +
                    "localPath=$localPath, torrentPath=$torrentPath, isCompleted=$isCompleted, " +
                    "isDeleted=$isDeleted, isViewed=$isViewed, isChecked=$isChecked, " +
                    "torrentIsPaused=$torrentIsPaused, resumedFileProgress=$resumedFileProgress, " +
                    "pausedFileProgress=$pausedFileProgress, _size=$_size, totalSize=$totalSize)"
        }
    }
}
