/*
 * Pairs a storage path with the StorageType that says what kind of location it is.
 */
package com.torlatra.torrent.callbacks

data class FileSystemModel(
    val path: String,
    val type : StorageType
)
