/*
 * Builds the file-tree rows for one download. For each directory path from findDirs, it emits a
 * Folder item, except for the root "", followed by the files that lie directly in that directory.
 * outFileItems gathers every folder and file and goes to allItemsCallback after applyIsChecked.
 * itemsToDisplay holds every folder, plus files only for open folders. Whether a folder is open is
 * read from the previous item list.
 */
package com.torlatra.torrent.download.files

import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.prefs.getProgress
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.FileItem
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.applyIsChecked
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.clampDeep
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.countMatchingDirs
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.findDirs
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.getFolderExpand
import com.torlatra.torrent.presentation.ui.common.torrentfileadapter.isDirUriMatch
import java.io.File

fun List<DownloadFile>.toFileItems(
    downloadInfo: DownloadInfo,
    oldItems: List<FileItem>, allFilesCutoff: Int, allItemsCallback: (List<FileItem>) -> Unit,
): List<FileItem> {
    val outFileItems = mutableListOf<FileItem>()
    val itemsToDisplay = mutableListOf<FileItem>()
    val dirsList = findDirs()

    // Folder ids start at 10000
    var folderIndex = 10000
    dirsList.forEachIndexed { depth, dirPath ->
        val increasedIndentLevel = countMatchingDirs(depth, dirsList, dirPath)
        // The lookup gets the id this folder is about to receive, because folderIndex is bumped
        // only when the Folder item is created below.
        val isOpen = oldItems.getFolderExpand(dirPath, folderIndex, allFilesCutoff)
        val itemsForOpenedFolder = mutableListOf<FileItem.TorrentFile>()
        // The root path "" gets no folder row, so its files take base indent 0 instead of 1.
        if (dirPath != "") {
            val folderItem = FileItem.Folder(folderIndex++, dirPath, 0, isOpen)
            itemsToDisplay += folderItem
            outFileItems += folderItem
        }
        // Every file is tested against every directory, and buildFileItem keeps only direct
        // children. The work therefore grows as directories times files.
        for (index in 0 until size) {
            val baseIndentLevel = if (dirPath != "") 1 else 0
            // For example, with countMatchingDirs returning 1 for a named folder, the indent is 1
            // + 1 = 2 before clampDeep.
            val indentLevel = increasedIndentLevel + baseIndentLevel
            val item = buildFileItem(this, index, dirPath, indentLevel, downloadInfo) ?: continue
            if (isOpen) itemsForOpenedFolder += item
            // Files in closed folders still go into the full list, so the callback sees the whole
            // tree.
            outFileItems += item
        }
        if (isOpen) {
            // Sorting is only within one folder, and folder rows keep the order of dirsList.
            itemsForOpenedFolder.sortBy { it.name }
            itemsToDisplay += itemsForOpenedFolder
        }
    }
    // This runs over the full list, closed folders included, before it is handed to the callback.
    outFileItems.applyIsChecked()
    allItemsCallback(outFileItems)
    return itemsToDisplay
}

// Returns null when the file does not lie directly in dirPath
private fun buildFileItem(
    list: List<DownloadFile>, index: Int, dirPath: String,
    indentLevel: Int, download: DownloadInfo,
): FileItem.TorrentFile? {
    val orig = list[index]
    // Relative to the torrent's root folder, like the folder paths findDirs collects.
    val filePath = orig.localPathWithoutTorrentName
    val file = File(filePath)
    // java.io.File returns null here when the relative path has no separator, that is, for a file
    // at the root.
    val parent = file.parent
    // The hash, together with filePath, keys the saved paused progress.
    val id = download.torrentHash
    return if (isDirUriMatch(dirPath, parent)) {
        val deleted = orig.isDeleted
        // The receiver list must line up by index with download.files, which is read at the same
        // index. Example: filePath "a/b/x.txt" gives the localPath "a/b/", with the destination
        // folder prefix stripped if present. A deleted file is never checked, even when it is
        // selected.
        FileItem.TorrentFile(
            id = orig.path,
            index = index,
            deep = clampDeep(indentLevel),
            path = orig.path,
            name = file.name,
            localPath = filePath.removeSuffix(file.name).removePrefix(download.destinationFolder),
            torrentPath = download.destinationFolder,
            isCompleted = download.files[index].isComplete,
            isDeleted = deleted,
            isViewed = orig.isViewed,
            isChecked = orig.isSelected && !deleted,
            torrentIsPaused = download.isPaused,
            resumedFileProgress = download.files[index].progressPercent,
            pausedFileProgress = getProgress(filePath, id),
            _size = download.files[index].displayPath,
            totalSize = download.files[index].fileName
        )
    } else null
}
