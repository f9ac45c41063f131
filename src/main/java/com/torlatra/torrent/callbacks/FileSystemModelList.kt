/*
 * Chainable helpers that each append a FileSystemModel with one fixed StorageType when the given
 * path is non-null. Each returns the receiver, so several calls can be strung together on one
 * list.
 */
package com.torlatra.torrent.callbacks

/**
 * A null path adds nothing, and the same receiver list is returned rather than a new one.
 */
fun MutableList<FileSystemModel>.addDefaultDirectory(path: String?): MutableList<FileSystemModel> {
    path?.let {
        add(FileSystemModel(it, StorageType.DEFAULT_FOLDER))
    }

    return this
}


fun MutableList<FileSystemModel>.addInternalDirectory(path: String?): MutableList<FileSystemModel> {
    path?.let {
        add(FileSystemModel(it, StorageType.INTERNAL_STORAGE))
    }

    return this
}

fun MutableList<FileSystemModel>.addDownloadFolder(path: String?): MutableList<FileSystemModel> {
    path?.let {
        add(FileSystemModel(it, StorageType.INTERNAL_DOWNLOAD_FOLDER))
    }

    return this
}
