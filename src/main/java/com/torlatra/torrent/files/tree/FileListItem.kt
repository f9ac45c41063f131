/*
 * Models the two row kinds of a file tree list: folder header rows and file rows, both adapter
 * items identified by id. A folder row carries the summed size, averaged progress, file count and
 * newest date of its group, plus whether it is expanded; a file row carries per-file progress,
 * status and the folder key that links it to its group.
 */
package com.torlatra.torrent.files.tree

import app.recycler.AdapterItem
import com.torlatra.torrent.dialog.TorrentStatus

sealed class FileListItem : AdapterItem<Any> {

    data class FolderItem(
        override val id: String,
        val folderKey: String,
        val name: String,
        val path: String,
        val status: TorrentStatus,
        val percent: Int,
        val filesCount: Int,
        val totalSize: Long,
        val date: Long,
        val isExternal: Boolean,
        val isExpanded: Boolean,
    ) : FileListItem() {
        override fun toString() = "Folder(id=$id, folderKey=$folderKey, name=$name, path=$path, " +
                "status=$status, percent=$percent, filesCount=$filesCount, totalSize=$totalSize, " +
                "date=$date, isExternal=$isExternal, isExpanded=$isExpanded)"
    }

    data class FileItem(
        override val id: String,
        val index: Int,
        val deep: Int,
        val path: String,
        val name: String,
        val folderName: String,
        val localPath: String,
        val folderDestination: String,
        val folderKey: String,
        val percent: Int,
        val status: TorrentStatus,
        val size: String,
        val totalSize: Long,
        val dateLong: Long,
        val date: String,
        val downloadId: Long,
        val isExternal: Boolean
    ) : FileListItem() {
        /**
         * Built once on first access and then cached; it joins folderDestination and localPath,
         * for example "/dl" and "show/" give "/dl/show/". Being a body property, it is left out of
         * the data class equals, hashCode and toString.
         */
        val destinationKey: String by lazy { folderDestination + localPath }

        private val displayKey: String by lazy { localPath + name }

        /**
         * Appends the file name to destinationKey, so files with the same name in different
         * destinations get different keys.
         */
        val searchKey: String by lazy { destinationKey + name }

        /**
         * Lists only constructor fields; the lazy keys are not printed.
         */
        override fun toString() = "File(id=$id, index=$index, deep=$deep, path=$path, name=$name, " +
                "folderName=$folderName, localPath=$localPath, folderDestination=$folderDestination, " +
                "folderKey=$folderKey, percent=$percent, status=$status, size=$size, totalSize=$totalSize, " +
                "dateLong=$dateLong, date=$date, downloadId=$downloadId, isExternal=$isExternal)"
    }
}
