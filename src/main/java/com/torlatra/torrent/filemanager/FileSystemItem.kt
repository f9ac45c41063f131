/*
 * Defines the two kinds of rows the file browser shows: folders, including a back entry marked by
 * isBackFolder, and files with split name, extension, checked state and formatted size.
 */
package com.torlatra.torrent.filemanager

import app.recycler.AdapterItem

sealed class FileSystemItem : AdapterItem<Any> {
    data class Folder(
        override val id: Int,
        val name: String,
        val path: String,
        val isBackFolder: Boolean = false
    ) : FileSystemItem()

    data class File(
        override val id: Int,
        val name: String,
        val extension: String,
        val path: String,
        val isChecked: Boolean,
        val size: String
    ) : FileSystemItem()
}
