/*
 * Turns a torrent's file list into flat tree rows that show playable files grouped by parent
 * folder. Files that pass the playability check become FileItems and are bucketed by folder path
 * in a LinkedHashMap, which keeps the order in which folders are first seen. Each bucket then
 * yields a FolderItem header with summed size, averaged percent and newest date, followed by its
 * files only when the header is expanded. Expansion comes from the previous rows and the folder id
 * just toggled.
 */
package com.torlatra.torrent.files.tree

import com.torlatra.core.common.extension.toInt
import com.torlatra.core.common.extension.formatDate
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.files.tree.FileListItem.FileItem
import com.torlatra.torrent.format.util.path.PathChecker
import java.io.File

internal fun List<DownloadFile>.toVideoFileItems(
    downloadInfo: DownloadInfo,
    oldItems: List<FileListItem>,
    expandedFolderId: String,
    initExpandFolderPath: String?
) = LinkedHashMap<String, MutableList<FileItem>>().let { videoFiles ->
    val videoFolders = mutableListOf<FileListItem>()
    // Computed before grouping because it decides isExternal for root-level files.
    val hasMultiRootVideo = hasMultipleRootVideos(this, downloadInfo)

    forEachIndexed { index, downloadFile ->
        val folderPath = parentFolderPath(downloadFile.localPathWithoutTorrentName)

        val videoItem = downloadFile.createFileItem(
            index = index,
            folderPath = downloadInfo.name + folderPath,
            isExternal = folderPath.isNotEmpty() || folderPath.isEmpty() && hasMultiRootVideo,
            downloadInfo = downloadInfo
        ) ?: return@forEachIndexed

        videoFiles.getOrPut(folderPath) { mutableListOf() }.add(videoItem)
    }

    videoFiles.forEach { entry ->
        val (folder, videos) = entry
        var totalSize = 0L
        // Holds the sum of file percents, which is divided by the bucket size when the header is
        // built. Every bucket holds at least one file, so the divisor is never zero; 50 and 75
        // give 62 after truncation.
        var percent = 0
        var createdAt = 0L
        videos.forEach { video ->
            percent += video.percent
            totalSize += video.totalSize
            // The folder date is the newest file modification time.
            if (createdAt < video.dateLong) createdAt = video.dateLong
        }

        val isFolder = isFolderGroup(entry)
        val isExpanded = if (isFolder) {
            // The root bucket uses the torrent name alone as its id; subfolder "s1" under torrent
            // "Show" gives "Show/s1".
            val folderId = if (folder.isEmpty()) downloadInfo.name else downloadInfo.name + "/" + folder
            oldItems.getFolderExpand(
                folderId = folderId,
                expandedFolderId = expandedFolderId
            ).also { isFolderExpanded ->
                val folderItem = createFolderItem(
                    parentFolderId = folderId,
                    folderPath = downloadInfo.name + folder,
                    downloadInfo = downloadInfo,
                    videoCount = videos.size,
                    percent = percent / videos.size,
                    totalSize = totalSize,
                    createdAt = createdAt,
                    isExpanded = isFolderExpanded,
                    initExpandFolderPath = initExpandFolderPath
                )
                videoFolders.add(folderItem)
            }
        } else {
            // A lone root file has no header that could collapse it, so it is always listed.
            true
        }

        if (isExpanded) videoFolders.addAll(videos)
    }

    videoFolders
}

private fun createFolderItem(
    parentFolderId: String,
    folderPath: String,
    downloadInfo: DownloadInfo,
    videoCount: Int,
    percent: Int,
    totalSize: Long,
    createdAt: Long,
    isExpanded: Boolean,
    @Suppress("UNUSED_PARAMETER") initExpandFolderPath: String?
) = FileListItem.FolderItem(
    id = parentFolderId,
    folderKey = folderPath,
    name = parentFolderId,
    path = parentFolderId,
    status = downloadInfo.status,
    percent = percent,
    filesCount = videoCount,
    totalSize = totalSize,
    date = createdAt,
    isExternal = false,
    isExpanded = isExpanded
)

/**
 * Counts playable files whose relative path has no slash, and returns as soon as the second one is
 * found.
 */
private fun hasMultipleRootVideos(files: List<DownloadFile>, downloadInfo: DownloadInfo): Boolean {
    var rootVideoCount = 0
    for (i in files.indices) {
        val file = files[i]
        val localPath = file.localPathWithoutTorrentName
        val nameWithoutSlashes = file.stripSlashes()
        val isPlayable = isPlayableFile(localPath, downloadInfo, i)
        val depth = localPath.count { it == '/' }

        if (depth == 0 && isPlayable) {
            rootVideoCount++
            if (rootVideoCount == TWO) return true
        }
    }
    return false
}

private fun DownloadFile.createFileItem(
    index: Int,
    folderPath: String,
    isExternal: Boolean,
    downloadInfo: DownloadInfo
): FileItem? {
    val name = localPathWithoutTorrentName.substringAfterLast('/')
    // The check reads downloadInfo.files by index, so the receiver list must match that list
    // position by position.
    if (!isPlayableFile(localPathWithoutTorrentName, downloadInfo, index)) return null

    // Keeps the directory part with its trailing slash, then drops a leading destinationFolder if
    // present.
    val fileLocalPath = localPathWithoutTorrentName
        .removeSuffix(name)
        .removePrefix(downloadInfo.destinationFolder)

    // lastModified returns 0 for a missing file, so such a file never raises its folder's newest
    // date.
    val fileDate = File(path).lastModified()

    return FileItem(
        id = path,
        index = index,
        deep = isExternal.toInt(),
        path = path,
        name = name,
        folderName = folderPath,
        folderKey = folderPath,
        folderDestination = downloadInfo.destinationFolder,
        localPath = fileLocalPath,
        percent = downloadInfo.files[index].progressPercent,
        status = if (!isSelected || downloadInfo.status == TorrentStatus.PAUSED) {
            TorrentStatus.PAUSED
        } else {
            TorrentStatus.DOWNLOADING
        },
        size = downloadInfo.files[index].displayPath,
        totalSize = downloadInfo.files[index].totalBytes,
        dateLong = fileDate,
        date = fileDate.formatDate(),
        downloadId = downloadInfo.torrentHash,
        isExternal = false
    )
}

private fun DownloadFile.stripSlashes() = localPathWithoutTorrentName.replace("/", "")

/**
 * Playable here means the path passes PathChecker and the file entry is neither complete nor
 * deleted.
 */
private fun isPlayableFile(path: String, downloadInfo: DownloadInfo, index: Int): Boolean {
    if (!PathChecker.check(path)) return false
    if (downloadInfo.files[index].isComplete) return false
    if (downloadInfo.files[index].isDeleted) return false
    return true
}

/**
 * Returns the text before the last slash: "a/b/c.mkv" gives "a/b", and "c.mkv" gives an empty
 * string, which marks the root bucket.
 */
private fun parentFolderPath(path: String): String {
    val lastSlash = path.lastIndexOf('/')
    return if (lastSlash == -1) "" else path.substring(0, lastSlash)
}

/**
 * A bucket gets a header when it is a subfolder or when it holds more than one root file.
 */
private fun isFolderGroup(entry: Map.Entry<String, List<FileItem>>): Boolean {
    val (folder, videos) = entry
    return videos.size > 1 || folder.isNotEmpty()
}

private const val TWO = 2
