package com.torlatra.torrent.download.files

import com.torlatra.core.common.extension.deleteFile
import com.torlatra.torrent.download.model.getById
import com.torlatra.torrent.prefs.getLastPathSegment
import com.torlatra.torrent.prefs.setProgress
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.hasFile
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File

class DownloadFilesInteractor(private val repository: PieceStore) {

    /**
     * Full item list, including items inside closed folders; onCheckFolder reads it, so it stays
     * empty until loadFileItems has emitted.
     */
    private var fileItems: List<FileItem> = listOf()

    private val TAG = DownloadFilesInteractor::class.java.simpleName

    /**
     * Runs in order: mark the file deleted in the engine, delete whatever is at path, then reset
     * the saved progress, keyed by the last path segment, to 0.
     */
    fun replaceFolderName(downloadId: Long, path: String): Completable {
        return Completable.fromAction {
            repository.toggleFile(downloadId, path)
            deleteFile(File(path))
            setProgress(getLastPathSegment(path), downloadId, 0)
        }
    }

    fun replaceTorrentFile(downloadId: Long, item: FileItem.TorrentFile): Completable {
        return Completable.fromAction {
            repository.toggleFile(downloadId, item.path)
            // Progress is saved only for files that still exist.
            if (!item.isDeleted) {
                setProgress(item.localFilePath, downloadId, item.pausedFileProgress)
            }
        }
    }

    fun removeDownload(downloadId: Long): Completable {
        return Completable.fromAction { repository.refreshDownload(downloadId) }
    }

    fun loadFileItems(downloadId: Long, oldItems: List<FileItem>, allFilesCutoff: Int): Observable<List<FileItem>> {
        return repository.observeTorrents().map { downloadInfos ->
            val downloadInfo = downloadInfos.getById(downloadId)
            // A download that is gone ends the stream with an error, as a null item would.
            downloadInfo?.files?.toFileItems(downloadInfo, oldItems, allFilesCutoff) { fileItems = it }!!
        }
    }

    fun onCheckFile(downloadId: Long, item: FileItem.TorrentFile, isChecked: Boolean? = null): Completable {
        return Completable.fromAction { checkFile(downloadId, item, isChecked) }
    }

    private fun checkFile(downloadId: Long, item: FileItem.TorrentFile, isChecked: Boolean?) {
        if (!item.isDeleted) {
            setProgress(item.localFilePath, downloadId, item.pausedFileProgress)
        }
        // A null isChecked toggles the file's current state.
        repository.setFilesSelected(downloadId, listOf(item.index), isChecked ?: !item.isChecked)
    }

    fun onCheckFolder(downloadId: Long, folder: FileItem.Folder): Completable {
        return Completable.fromAction {
            // Every file in the folder is set to the opposite of the folder's state; the cast
            // requires hasFile to match only TorrentFile items.
            repository.setFilesSelected(
                downloadId,
                fileItems
                    .filter { folder.hasFile(it) }
                    .map { (it as FileItem.TorrentFile).index },
                !folder.isChecked
            )
        }
    }

}
