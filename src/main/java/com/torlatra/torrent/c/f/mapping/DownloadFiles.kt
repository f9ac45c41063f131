package com.torlatra.torrent.c.f.mapping

import com.torlatra.core.common.extension.runIfNull
import com.torlatra.core.common.extension.substringAfterDelimiter
import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.session.TorrentFile
import f.h.a.a0
import f.h.a.b0
import f.h.a.g_2
import f.h.a.o
import f.h.a.p

// The first selected, unfinished file gets the top priority and the file after it the normal one;
// the other selected, unfinished files are ignored for now.
private fun applyPriorities(torrentHandle: a0, files: List<DownloadFile>) {
    var isAnyPrioritySetted = false
    var lastPrioritizedIndex = 0
    files.forEachIndexed { index: Int, file: DownloadFile ->
        val isSelected = file.isSelected && !file.isComplete

        if (!isAnyPrioritySetted && isSelected) {
            torrentHandle.c(index, p.SEVEN)
            // The file right after the first selected one keeps NORMAL, even if unselected;
            // nothing is set when the first selected file is the last.
            lastPrioritizedIndex = index + 1
            if (lastPrioritizedIndex != files.size) {
                torrentHandle.c(lastPrioritizedIndex,  p.NORMAL)
            }
            isAnyPrioritySetted = true
        } else if (isSelected && index != lastPrioritizedIndex) {
            torrentHandle.c(index, p.IGNORE)
        }
    }
}

private fun pieceAvailability(torrentFile: b0, pieces: o, fileSize: Long, fileIndex: Int): List<Boolean> {
    val firstIndex = torrentFile.j(fileIndex, 0, 1).b()
    // The +1 makes the until range include the last index.
    val lastIndex = Math.abs(torrentFile.j(fileIndex, fileSize - 1, 1).b()) + 1
    return (firstIndex until lastIndex).map {
        pieces.a(it)
    }
}

fun g_2.toDownloadFiles(): List<DownloadFile> {
    // Only paths and sizes are set here; no handle is used.
    return (0 until c()).map { index ->
        val totalBytes = b(index)
        val localPath = a(index)
        val localPathWithoutTorrentName = localPath.substringAfterDelimiter("/", "")
        DownloadFile(
                localPath = localPath,
                localPathWithoutTorrentName = localPathWithoutTorrentName,
                totalBytes = totalBytes
        )
    }
}

fun g_2.toDownloadFiles(torrentHandle: a0, tFiles: MutableList<TorrentFile>, prioritize: Boolean): List<DownloadFile> {
    val progress = torrentHandle.d(a0.a.PIECE_GRANULARITY)
    val torrentFile = torrentHandle.t()
    val pieces = torrentHandle.q(a0.i).h()

    return (0 until c()).map { index ->
        val totalBytes = b(index)
        val localPath = a(index)
        // If the path does not start with the torrent name and a slash, it is kept unchanged.
        val localPathWithoutTorrentName = localPath.removePrefix(torrentHandle.i() + "/")

        // Stored entries may hold either the full path or the stripped one.
        val tFile = tFiles.find { it.localPath == localPath || it.localPath == localPathWithoutTorrentName }
        runIfNull(tFile) {
            // This adds to the caller's list, so later calls find the file.
            tFiles.add(TorrentFile(localPathWithoutTorrentName, true, false, false))
        }
        // tFile is still null for a file added just above, so it counts as selected and not
        // deleted.
        val isSelectedInDialog = tFile?.isSelected ?: true
        val isDeletedInDialog = tFile?.isDeleted ?: false

        // Files the user deselected or deleted are not downloaded
        val oldPriority = torrentHandle.b(index)
        val newPriority = if (isSelectedInDialog && !isDeletedInDialog) p.NORMAL else p.IGNORE
        if (oldPriority != newPriority) {
            torrentHandle.c(index, newPriority)
        }

        DownloadFile(
                path = torrentHandle.m() + "/" + localPath,
                localPath = localPath,
                localPathWithoutTorrentName = localPathWithoutTorrentName,
                downloadedBytes = progress[index],
                totalBytes = totalBytes,
                pieces = pieceAvailability(torrentFile, pieces, totalBytes, index),
                isSelected = isSelectedInDialog,
                isDeleted = isDeletedInDialog,
                isViewed = tFile?.isViewed ?: false
        )
    }.also {
        // Runs after the NORMAL or IGNORE pass above and overrides it.
        if (prioritize) {
            applyPriorities(torrentHandle, it)
        }
    }
}
