/*
 * Declares the sealed set of file manager actions: those with data are classes and the rest are
 * singleton objects, so a when over FileManagerAction can cover every case without an else branch.
 */
package com.torlatra.torrent.filemanager.state

import android.os.Parcelable
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.StorageType
import com.torlatra.torrent.filemanager.FileSystemItem

sealed class FileManagerAction {
    class DirectoryChanged(val value: String) : FileManagerAction()

    class SelectionChanged(val selection: Parcelable?) : FileManagerAction()

    /**
     * Bundles the filtered items with the query, storage type and recursive flag that go with
     * them.
     */
    class Filtered(
        val items: List<FileSystemItem>,
        val filterQuery: String,
        val currentStorageType: StorageType,
        val recursive: Boolean,
    ) : FileManagerAction()

    class StoragesLoaded(val value: List<FileSystemModel>) : FileManagerAction()

    object Copy : FileManagerAction()

    object Delete : FileManagerAction()

    object Refresh : FileManagerAction()

    object NavigateUp : FileManagerAction()

    object Select : FileManagerAction()

    object Cancel : FileManagerAction()

    object Paste : FileManagerAction()

    object Rename : FileManagerAction()
}
