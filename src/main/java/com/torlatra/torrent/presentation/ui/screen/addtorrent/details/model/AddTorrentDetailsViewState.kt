/*
 * Holds the add-torrent details screen as one immutable value; the defaults describe an empty
 * screen with no model, and since every field is a val, updates are made through copy.
 */
package com.torlatra.torrent.presentation.ui.screen.addtorrent.details.model

import com.torlatra.torrent.callbacks.FileSystemModel

data class AddTorrentDetailsViewState(
    val destinationFolder: String = "",
    val fileSystemModel: FileSystemModel? = null,
    val isErrorSize: Boolean = false,
    val isUnsupportedFileSize: Boolean = false,
    val isSequential: Boolean = false,
    val isQueue: Boolean = false,
    val selectedSize: String = "",
    val totalSize: String = "",
    val selectedFilesCount: Int = 0,
    val allFilesCount: Int = 0,
    val createdDate: String = "",
    val comment: String = "",
)
