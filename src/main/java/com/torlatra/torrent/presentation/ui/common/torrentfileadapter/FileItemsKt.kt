package com.torlatra.torrent.presentation.ui.common.torrentfileadapter

import com.torlatra.torrent.download.model.DownloadFile
import java.io.File

/**
 * Both paths are relative to the torrent's root, so the folder must lead the file's path by whole
 * segments: a folder named "a" claims "a/x.mp4" and "a/b/y.mp4", but not "data/x.mp4" or "c/a/z.mp4".
 */
internal fun FileItem.Folder.hasFile(file: FileItem.TorrentFile): Boolean {
    return file.localFilePath.startsWith("$name/")
}

internal fun FileItem.Folder.hasFile(file: FileItem): Boolean {
    return if (file is FileItem.TorrentFile) hasFile(file)
    else false
}

/**
 * False once any non-deleted file inside is unchecked. Deleted files are ignored, and a folder
 * with no such files counts as checked.
 */
internal fun List<FileItem>.isFolderChecked(folder: FileItem.Folder): Boolean {
    return this
        .filterIsInstance<FileItem.TorrentFile>()
        .filter { folder.hasFile(it) && !it.isDeleted }
        .firstOrNull { !it.isChecked }
        ?.isChecked ?: true
}

/**
 * Folders are changed in place, which also changes their hashCode.
 */
internal fun MutableList<FileItem>.applyIsChecked() {
    filterIsInstance<FileItem.Folder>().forEach { folder ->
        folder.isChecked = isFolderChecked(folder)
    }
}

// The last matching folder decides; a folder that was just clicked again is toggled.
internal fun List<FileItem>.getFolderExpand(
    folderLocalUri: String,
    folderId: Int, prevClickedId: Int
): Boolean {
    var isExpanded = true
    forEachIndexed { index, item ->
        if (item is FileItem.Folder
            && folderLocalUri != ""
            && index < size
            && item.id == folderId) {
            isExpanded = when {
                prevClickedId == -1 || prevClickedId != item.id -> item.isExpanded
                else -> !item.isExpanded
            }
        }
    }
    return isExpanded
}

/**
 * Yields distinct parents, sorted, then "" last: "a/b/x", "a/y" and "z" give ["a", "a/b", ""]. A
 * bare name has no parent and adds nothing.
 */
internal fun List<DownloadFile>.findDirs(): MutableList<String> {
    val parentList = mutableListOf<String>()
    forEach { torrentFile ->
        val parentDir = File(torrentFile.localPathWithoutTorrentName).parent
        if(parentDir != null && !parentList.contains(parentDir))
            parentList.add(parentDir)
    }
    parentList.sort()
    parentList.add("")
    return parentList
}

// Counts how many of the first i dirs are prefixes of dirLocalUri.
internal fun countMatchingDirs(i: Int, dirs: MutableList<String>, dirLocalUri: String): Int {
    var counter = 0
    if(dirLocalUri == "") return counter
    else {
        // i must not exceed dirs.size. An "" entry counts for any non-empty uri, since indexOf("")
        // is 0.
        for (index in 0 until i) {
            if (dirLocalUri.indexOf(dirs[index]) == 0) counter++
        }
    }
    return counter
}

// Folders get a depth of 0 or 1, other items a depth between 0 and 7.
internal fun clampDeep(counter: Int, isFolder: Boolean = true): Int =
    when {
        isFolder -> counter.coerceAtMost(1).coerceAtLeast(0)
        else -> counter.coerceAtMost(7).coerceAtLeast(0)
    }

/**
 * An empty uri matches only a null parent; a parent of "" never matches.
 */
internal fun isDirUriMatch(dirLocalUri: String, parent: String?): Boolean =
    dirLocalUri != "" && parent != null && parent == dirLocalUri
            || parent == null && dirLocalUri == ""
