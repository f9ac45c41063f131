package com.torlatra.torrent.filemanager.state

import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.StorageType
import com.torlatra.torrent.filemanager.FileSystemItem

/**
 * Every field has a default, so FileManagerViewState() means no items, no selection, DEFAULT_FOLDER
 * and not loading.
 */
data class FileManagerViewState(
    val items: List<FileSystemItem> = listOf(),
    val storages: List<FileSystemModel> = listOf(),
    val currentDirectory: String = "",
    val filterQuery: String = "",
    val hasSelectedFiles: Boolean = false,
    val currentStorageType: StorageType = StorageType.DEFAULT_FOLDER,
    val isLoading: Boolean = false
)
