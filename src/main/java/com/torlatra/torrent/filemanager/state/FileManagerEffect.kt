/*
 * Declares the sealed set of file manager effects, with classes that carry values and payload-free
 * singleton objects, so a when over FileManagerEffect can be exhaustive.
 */
package com.torlatra.torrent.filemanager.state

import android.os.Parcelable
import com.torlatra.torrent.filemanager.FileSystemItem

sealed class FileManagerEffect {
    /**
     * Only path is required, and every other property defaults to null or false, so OpenFile(path)
     * alone is valid.
     */
    class OpenFile(
        val path: String,
        val name: String? = null,
        val isDirectory: Boolean = false,
        val thumbnail: Parcelable? = null,
        val isReadOnly: Boolean = false,
        val isHidden: Boolean = false,
    ) : FileManagerEffect()

    class DeleteFile(val file: FileSystemItem.File) : FileManagerEffect()

    class ShowDialog(val name: String, val icon: Parcelable?) : FileManagerEffect()

    object Dismiss : FileManagerEffect()

    object Finish : FileManagerEffect()

    object Exit : FileManagerEffect()

    object ShowMessage : FileManagerEffect()

    class ShareFile(val file: FileSystemItem.File) : FileManagerEffect()
}
