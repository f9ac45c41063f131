/*
 * Turns a torrent's download file list into a flat list of folder and file rows for a tree view.
 * Files are sorted by path, the torrent's own folder is stripped, and each path is split on '/'.
 * Each segment before the last becomes a folder row, added once per distinct prefix, and the last
 * becomes a file row at that depth. Folder ids count up from 10000, while file rows carry their
 * sorted position as index. applyIsChecked runs once over the finished list.
 */
package com.torlatra.torrent.usecase.files

import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.applyIsChecked
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.clampDeep
import java.io.File

/**
 * Builds a file row whose checked state comes from isSelected at that index; progress and status
 * flags start at false or zero, and totalSize carries the file name.
 */
private fun createFileItem(
    files: List<DownloadFile>,
    index: Int,
    localPath: String,
    deep: Int,
    fileName: String,
    destinationFolder: String,
): FileItem.TorrentFile {
    val isSelected = files[index].isSelected
    val title = File(localPath).name
    val normalizedDeep = clampDeep(deep, isFolder = false)
    // For "a/b/c.txt" this gives title "c.txt" and "a/b/"; a top-level file gives an empty string.
    val localPathWithoutFileName = localPath.removeSuffix(title)
    return FileItem.TorrentFile(
        id = localPath,
        index = index,
        deep = normalizedDeep,
        path = "",
        name = title,
        localPath = localPathWithoutFileName,
        torrentPath = destinationFolder,
        isCompleted = false,
        isDeleted = false,
        isViewed = false,
        isChecked = isSelected,
        torrentIsPaused = false,
        resumedFileProgress = 0,
        pausedFileProgress = 0,
        _size = "0",
        totalSize = fileName,
    )
}

/**
 * For parts [a, b, c.txt] and deep 1, joining with limit 2 gives "a/b/", and dropping the slash
 * gives "a/b".
 */
private fun createFolderItem(parts: List<String>, deep: Int, id: Int): FileItem.Folder {
    // Path of the folder made of the first deep + 1 path parts
    val folderPathName = parts.joinToString("/", limit = deep + 1, truncated = "")
        .removeSuffix("/")
    return FileItem.Folder(
        id = id,
        name = folderPathName,
        deep = deep,
        isChecked = true
    )
}

fun List<DownloadFile>.toFileItems(
    downloadInfo: DownloadInfo
): List<FileItem> {
    // Folder ids start high so they do not clash with file indexes
    var uniqueId = 10000
    val items = mutableListOf<FileItem>()
    // Sorting by path keeps files of one folder together, so the folder's rows come before its
    // files.
    val sortedFiles = sortedBy { it.localPathWithoutTorrentName }
    sortedFiles.forEachIndexed { index, fileInfo ->
        val localPath = fileInfo.localPathWithoutTorrentName.removePrefix("${downloadInfo.name}/")
        val pathsParts = localPath.split('/')

        pathsParts.forEachIndexed indexed@{ pathIndex, value ->
            val isFile = pathIndex >= pathsParts.size - 1
            if (isFile) {
                val fileItem = createFileItem(
                    files = this,
                    index = index,
                    localPath = localPath,
                    deep = pathIndex,
                    fileName = fileInfo.fileName,
                    destinationFolder = downloadInfo.destinationFolder
                )
                items.add(fileItem)
            } else {
                val folderItem = createFolderItem(
                    parts = pathsParts,
                    deep = pathIndex,
                    id = uniqueId
                )
                // Matching is on the full prefix, so "a" from both "a/x" and "a/y" is added once,
                // and a skipped folder leaves uniqueId unchanged.
                val isAlreadyAdded = items.any { it is FileItem.Folder && it.name == folderItem.name }
                if (isAlreadyAdded) {
                    return@indexed
                }
                items.add(folderItem)
                uniqueId++
            }
        }
    }
    // Called only after every row exists, so it sees the complete list.
    items.applyIsChecked()
    return items
}
