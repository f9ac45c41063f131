package com.torlatra.torrent.download.files

import com.torlatra.core.common.extension.deleteFile
import com.torlatra.torrent.data.download.model.findById
import com.torlatra.torrent.prefs.getLastPathSegment
import com.torlatra.torrent.prefs.setProgress
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.folderContainsItem
import g.b.e_2
import io.reactivex.Completable
import java.io.File

class DownloadFilesInteractor(private val repository: PieceStore) {

    /**
     * Full item list, including items inside closed folders; onCheckFolder reads it, so it stays
     * empty until loadFileItems has emitted.
     */
    private var fileItems: List<FileItem> = listOf()

    private val TAG = DownloadFilesInteractor::class.java.simpleName

    /**
     * Runs in order: rename, delete whatever is at path, then reset the saved progress, keyed by
     * the last path segment, to 0.
     */
    fun replaceFolderName(downloadId: Long, path: String): Completable {
        return Completable.fromAction {
            repository.renameTorrent(downloadId, path)
            deleteFile(File(path))
            setProgress(getLastPathSegment(path), downloadId, 0)
        }
    }

    fun replaceTorrentFile(downloadId: Long, item: FileItem.File): Completable {
        return Completable.fromAction {
            repository.renameTorrent(downloadId, item.path)
            // Progress is saved only for files that still exist.
            if (!item.isDeleted) {
                setProgress(item.path, downloadId, item.resumedProgress)
            }
        }
    }

    fun removeDownload(downloadId: Long): Completable {
        return Completable.fromAction { repository.removeTorrent(downloadId) }
    }

    fun loadFileItems(downloadId: Long, oldItems: List<FileItem>, allFilesCutoff: Int): e_2<List<FileItem>?> {
        return repository.downloadInfos.t { downloadInfos ->
            val downloadInfo = downloadInfos.findById(downloadId)
            downloadInfo?.files?.toFileItems(downloadInfo, oldItems, allFilesCutoff) { fileItems = it }
        }
    }

    fun onCheckFile(downloadId: Long, item: FileItem.File, isChecked: Boolean? = null): Completable {
        return Completable.fromAction { checkFile(downloadId, item, isChecked) }
    }

    private fun checkFile(downloadId: Long, item: FileItem.File, isChecked: Boolean?) {
        if (!item.isDeleted) {
            setProgress(item.torrentFileWithName, downloadId, item.resumedProgress)
        }
        // A null isChecked toggles the file's current state.
        repository.setFilesSelected(downloadId, listOf(item.index), isChecked ?: !item.isChecked)
    }

    fun onCheckFolder(downloadId: Long, folder: FileItem.Folder): Completable {
        return Completable.fromAction {
            // Every file in the folder is set to the opposite of the folder's state; the cast
            // requires folderContainsItem to match only File items.
            repository.setFilesSelected(
                downloadId,
                fileItems
                    .filter { folderContainsItem(folder, it) }
                    .map { (it as FileItem.File).index },
                !folder.isChecked
            )
        }
    }

}
