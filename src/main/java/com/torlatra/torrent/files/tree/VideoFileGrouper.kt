/*
 * Turns a list of stored video files into display rows grouped by their parent folder. Each path
 * is checked on disk and becomes a file row. Rows are grouped by parent path, in the order each
 * folder is first met. Each group gives one folder row that sums its files' sizes and takes their
 * latest date. The folder's file rows follow it only when its expanded state, looked up from the
 * previous rows and the expanded folder id, is true.
 */
package com.torlatra.torrent.files.tree

import com.torlatra.core.common.extension.toInt
import com.torlatra.core.common.extension.formatDate
import com.torlatra.torrent.lifecycle.VideoStorageFile
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.format.SizeFormatter
import java.io.File

/**
 * Groups existing video files by their parent folder. Each folder becomes a folder item,
 * followed by its files only when the folder is expanded.
 */
fun List<VideoStorageFile>.toVideoFileItems(
    oldItems: List<FileListItem>,
    expandedFolderId: String,
): List<FileListItem> {
    val items = mutableListOf<FileListItem>()
    this
        .mapIndexedNotNull { index, videoFile ->
            val folderPath = videoFile.path.parentPath()
            // Slashes are removed only for the file rows' folder key, so "a/b" becomes "ab"; the
            // grouping and the folder row use the raw parent path.
            val folderKey = folderPath.stripSlashes()
            buildFileItem(videoFile.path, index, folderKey, folderPath, true, videoFile.isExternal)
                ?.let { folderPath to it }
        }
        .groupBy({ it.first }, { it.second })
        .forEach { (key, fileItems) ->
            val folderName = fileItems.first().folderName
            val isExternal = fileItems.first().isExternal
            val folderExpanded = oldItems.getFolderExpand(key, expandedFolderId)
            val totalSize = fileItems.sumOf { it.totalSize }
            // Clamps the latest date at zero, so file dates of -5 and -1 give 0.
            val lastDate = maxOf(0L, fileItems.maxOf { it.dateLong })
            items.add(
                buildFolderItem(folderName, key, fileItems.size, totalSize, lastDate, isExternal, folderExpanded),
            )
            if (folderExpanded) {
                items += fileItems
            }
        }
    return items
}

private fun String.parentPath(): String {
    val idx = lastIndexOf('/')
    return if (idx == -1) "" else substring(0, idx)
}

private fun String.stripSlashes(): String = this.replace("/", "")

private fun buildFolderItem(
    folderName: String,
    folderPath: String,
    count: Int,
    totalSize: Long,
    date: Long,
    isExternal: Boolean,
    expanded: Boolean,
): FileListItem.FolderItem =
    FileListItem.FolderItem(
        folderPath,
        folderPath,
        folderName,
        folderPath,
        TorrentStatus.FINISHED,
        100,
        count,
        totalSize,
        date,
        isExternal,
        expanded,
    )

private fun buildFileItem(
    fullPath: String,
    id: Int,
    folderKey: String,
    folderDestination: String,
    indented: Boolean,
    isExternal: Boolean,
): FileListItem.FileItem? {
    val file = File(fullPath)
    // A missing file yields null and mapIndexedNotNull drops it, but the index still counts it, so
    // ids can skip numbers.
    if (!file.exists()) return null
    val totalSizeText = SizeFormatter.formatSize(file.length(), 3)
    val addedOn = file.lastModified()
    val indentedInt = indented.toInt()
    val name = file.name
    // "/v/a.mp4" leaves "/v/", keeping the trailing slash.
    val path = fullPath.removeSuffix(file.name)
    val status = TorrentStatus.FINISHED
    val totalSize = file.length()
    val date = addedOn.formatDate()
    return FileListItem.FileItem(
        fullPath,
        id,
        indentedInt,
        "",
        name,
        folderKey,
        path,
        "",
        folderDestination,
        100,
        status,
        totalSizeText,
        totalSize,
        addedOn,
        date,
        0L,
        isExternal,
    )
}
