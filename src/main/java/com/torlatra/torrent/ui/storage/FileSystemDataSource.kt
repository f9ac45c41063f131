package com.torlatra.torrent.ui.storage

import android.content.Context
import com.torlatra.torrent.callbacks.FileCallbacks
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.StorageType
import com.torlatra.torrent.callbacks.TorrentListProvider
import com.torlatra.torrent.filesystem.storage.StorageMountTracker
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The removable storages, SD cards and USB drives, as FileSystemModels. The list is sent again
 * whenever a storage is mounted or unmounted.
 */
class FileSystemDataSource(private val context: Context) : TorrentListProvider, FileCallbacks,
    StorageMountTracker.StorageMountListener {

    private val storages: BehaviorSubject<List<FileSystemModel>> = BehaviorSubject.create()

    init {
        StorageMountTracker.instance.addListener(this)
        update()
    }

    override fun observeTorrents(): Observable<List<FileSystemModel>> = storages

    override fun onMounted(path: String) = update()

    override fun onUnmounted(path: String) = update()

    override fun selectFile(path: String) = StorageMountTracker.instance.onStorageMounted(context, path)

    override fun removeFile(path: String) = StorageMountTracker.instance.onStorageUnmounted(context, path)

    /** Sends the list again, as the storages now read (after the storage permission is granted). */
    override fun init() = update()

    private fun update() {
        val tracker = StorageMountTracker.instance
        storages.onNext(
            tracker.getSdCardPaths(context).map { FileSystemModel(it, StorageType.SD_CARD) } +
                tracker.getUsbPaths(context).map { FileSystemModel(it, StorageType.USB_STORAGE) }
        )
    }
}
