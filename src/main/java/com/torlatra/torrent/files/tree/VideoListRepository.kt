/*
 * Builds the observable, sorted list of video rows for the gallery, from either torrent downloads
 * or video files in storage. Each upstream emission becomes rows, which are sorted by the chosen
 * key and direction. The sorted rows are then moved so folders come first, and regrouped so rows
 * with the same folder key sit together. It also exposes the sort order, file deletion and a
 * storage refresh as Rx sources that do their work only when subscribed.
 */
package com.torlatra.torrent.files.tree

import com.torlatra.core.common.extension.deletePathFile
import com.torlatra.core.common.extension.sortWithCompare
import com.torlatra.core.common.extension.sortWithCompareDescending
import com.torlatra.torrent.di.SortBy
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action

class VideoListRepository(
    private val repository: TorrentListSource,
    private val storageVideoRepository: FileListSource,
    private val currentFolderId: String?,
    private val videoSortRepository: SortOrderSource,
) {
    /**
     * sortType.first picks the key and sortType.second true means ascending. oldItems is captured
     * once, so expansion state comes from the list given at call time, not from later emissions.
     */
    fun loadItems(
        oldItems: List<FileListItem>,
        isDownloadMode: Boolean,
        expandedFolderId: String,
        sortType: Pair<SortBy, Boolean>,
    ): Observable<List<FileListItem>> {
        if (isDownloadMode) {
            return repository
                .observeTorrents()
                .map { downloadInfos ->
                    val videoFiles = mutableListOf<FileListItem>()
                    // Each torrent's files go through the toVideoFileItems overload that takes the
                    // download info, which also receives currentFolderId as the folder to open
                    // initially.
                    downloadInfos.forEach { item ->
                        videoFiles +=
                            item.files.toVideoFileItems(
                                downloadInfo = item,
                                oldItems = oldItems,
                                expandedFolderId = expandedFolderId,
                                initExpandFolderPath = currentFolderId,
                            )
                    }
                    videoFiles.sortItems(sortType)
                    videoFiles.groupItemsByFolder()
                }
        } else {
            return storageVideoRepository.observeFiles().map { videoFiles ->
                val items = mutableListOf<FileListItem>()
                items += videoFiles.toVideoFileItems(oldItems, expandedFolderId)
                items.sortItems(sortType)
                items.groupItemsByFolder()
            }
        }
    }

    /**
     * Files and folders are keyed by the same SortBy choice, so one sort pass orders both kinds
     * together.
     */
    private fun getItemSortKey(
        item: FileListItem,
        sortBy: SortBy,
    ): Comparable<*> =
        when (item) {
            is FileListItem.FileItem -> getFileSortKey(item, sortBy)
            is FileListItem.FolderItem -> getFolderSortKey(item, sortBy)
        }

    private fun getFileSortKey(
        item: FileListItem.FileItem,
        sortBy: SortBy,
    ): Comparable<*> =
        when (sortBy) {
            SortBy.NAME -> item.name
            SortBy.SIZE -> item.totalSize
            SortBy.DATE -> item.dateLong
        }

    private fun getFolderSortKey(
        item: FileListItem.FolderItem,
        sortBy: SortBy,
    ): Comparable<*> =
        when (sortBy) {
            SortBy.NAME -> item.name
            SortBy.SIZE -> item.totalSize
            SortBy.DATE -> item.date
        }

    /**
     * groupBy keeps keys in first-seen order and items in list order within each key. The result
     * is the sorted list with rows that share a folder key pulled together.
     */
    private fun List<FileListItem>.groupItemsByFolder(): List<FileListItem> {
        val result = mutableListOf<FileListItem>()
        val groups = this.groupBy { item -> getFolderKey(item) }
        groups.forEach { (_, items) ->
            result.addAll(items)
        }
        return result
    }

    private fun getFolderKey(item: FileListItem): String =
        when (item) {
            is FileListItem.FolderItem -> item.folderKey
            is FileListItem.FileItem -> item.folderKey
        }

    /**
     * Wraps deletePathFile so deletion happens only when the Completable from deleteFile is
     * subscribed.
     */
    private class FileDeleter(private val path: String) : Action {
        override fun run() {
            deletePathFile(path)
        }
    }

    /** Places folders before files. */
    class FolderFirstComparator : Comparator<FileListItem> {
        /**
         * false orders before true, so a folder compares lower than a file, and two rows of the
         * same kind compare equal.
         */
        override fun compare(
            o1: FileListItem,
            o2: FileListItem,
        ): Int = compareValues(o1 is FileListItem.FileItem, o2 is FileListItem.FileItem)
    }

    /**
     * Example: ascending by SIZE with folder A 10, file x 5 and folder B 20 first gives x, A, B;
     * the folder-first pass then turns this into A, B, x.
     */
    private fun MutableList<FileListItem>.sortItems(sortOrder: Pair<SortBy, Boolean>): MutableList<FileListItem> {
        if (sortOrder.second) {
            this.sortWithCompare { item -> getItemSortKey(item, sortOrder.first) }
        } else {
            this.sortWithCompareDescending { item -> getItemSortKey(item, sortOrder.first) }
        }
        if (this.size > 1) {
            // sortWith is stable, so this pass keeps the key order among folders and among files.
            this.sortWith(FolderFirstComparator())
        }
        return this
    }

    fun deleteFile(path: String): Completable = Completable.fromAction(FileDeleter(path))

    fun observeSortType(): Observable<Pair<SortBy, Boolean>> = videoSortRepository.observeSortOrder()

    /**
     * Nothing is cleared until the returned Completable is subscribed.
     */
    fun updateStorageVideos(): Completable = Completable.fromAction { storageVideoRepository.clear() }
}
