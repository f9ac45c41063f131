/*
 * Turns a torrent's file storage into DownloadFile models, either from sizes and paths alone or,
 * with a live handle, adding progress, piece bits and the user's dialog choices. The richer
 * overload sets each file's priority from its dialog entry, appending missing entries to that
 * list, and then may let applyPriorities override those priorities.
 */
package com.torlatra.torrent.c.f.mapping

import com.torlatra.core.common.extension.runIfNull
import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.session.TorrentSession.TFile
import com.frostwire.jlibtorrent.FileStorage
import com.frostwire.jlibtorrent.PieceIndexBitfield
import com.frostwire.jlibtorrent.Priority
import com.frostwire.jlibtorrent.TorrentHandle
import com.frostwire.jlibtorrent.TorrentInfo

// The first selected, unfinished file gets the top priority and the file after it the normal one;
// the other selected, unfinished files are ignored for now.
private fun applyPriorities(torrentHandle: TorrentHandle, files: List<DownloadFile>) {
    var isAnyPrioritySetted = false
    var lastPrioritizedIndex = 0
    files.forEachIndexed { index: Int, file: DownloadFile ->
        val isSelected = file.isSelected && !file.isComplete

        // Only the first selected, unfinished file enters here, and later ones fall to the branch
        // below. Example: if file 0 is complete and files 1 to 3 are selected, file 1 gets SEVEN,
        // file 2 gets NORMAL and file 3 gets IGNORE.
        if (!isAnyPrioritySetted && isSelected) {
            torrentHandle.filePriority(index, Priority.SEVEN)
            lastPrioritizedIndex = index + 1
            // Skips the neighbour when the prioritized file is the last one, so no out-of-range
            // index is passed.
            if (lastPrioritizedIndex != files.size) {
                torrentHandle.filePriority(lastPrioritizedIndex,  Priority.NORMAL)
            }
            isAnyPrioritySetted = true
        } else if (isSelected && index != lastPrioritizedIndex) {
            torrentHandle.filePriority(index, Priority.IGNORE)
        }
    }
}

/**
 * Returns one have-bit for each piece the file touches, from the piece holding its first byte to
 * the piece holding its last; bytes spanning pieces 4 to 6 give three bits.
 */
private fun pieceAvailability(torrentFile: TorrentInfo, pieces: PieceIndexBitfield, fileSize: Long, fileIndex: Int): List<Boolean> {
    val firstIndex = torrentFile.mapFile(fileIndex, 0, 1).piece()
    val lastIndex = Math.abs(torrentFile.mapFile(fileIndex, fileSize - 1, 1).piece()) + 1
    return (firstIndex until lastIndex).map {
        pieces.getBit(it)
    }
}

fun FileStorage.toDownloadFiles(): List<DownloadFile> {
    return (0 until numFiles()).map { index ->
        val totalBytes = fileSize(index)
        val localPath = filePath(index)
        // substringAfter drops everything up to the first slash and returns the whole path when
        // there is none, so "Show/ep1.mkv" becomes "ep1.mkv".
        val localPathWithoutTorrentName = localPath.substringAfter("/")
        DownloadFile(
                localPath = localPath,
                localPathWithoutTorrentName = localPathWithoutTorrentName,
                totalBytes = totalBytes
        )
    }
}

fun FileStorage.toDownloadFiles(torrentHandle: TorrentHandle, tFiles: MutableList<TFile>, prioritize: Boolean): List<DownloadFile> {
    // Gives downloaded bytes per file, counted in whole pieces and indexed by file index like the
    // loop below.
    val progress = torrentHandle.fileProgress(TorrentHandle.FileProgressFlags.PIECE_GRANULARITY)
    val torrentFile = torrentHandle.torrentFile()
    val pieces = torrentHandle.status(TorrentHandle.QUERY_PIECES).pieces()

    return (0 until numFiles()).map { index ->
        val totalBytes = fileSize(index)
        val localPath = filePath(index)
        val localPathWithoutTorrentName = localPath.removePrefix(torrentHandle.name() + "/")

        // Either path form matches, so entries stored with or without the torrent name are found.
        val tFile = tFiles.find { it.localPath == localPath || it.localPath == localPathWithoutTorrentName }
        tFile.runIfNull {
            tFiles.add(TFile(localPathWithoutTorrentName, true, false, false))
        }
        // A file that was missing was just appended, but tFile is still null here, so it counts as
        // selected and not deleted.
        val isSelectedInDialog = tFile?.isSelected ?: true
        val isDeletedInDialog = tFile?.isDeleted ?: false

        // Files the user deselected or deleted are not downloaded
        val oldPriority = torrentHandle.filePriority(index)
        val newPriority = if (isSelectedInDialog && !isDeletedInDialog) Priority.NORMAL else Priority.IGNORE
        if (oldPriority != newPriority) {
            torrentHandle.filePriority(index, newPriority)
        }

        DownloadFile(
                path = torrentHandle.savePath() + "/" + localPath,
                localPath = localPath,
                localPathWithoutTorrentName = localPathWithoutTorrentName,
                downloadedBytes = progress[index],
                totalBytes = totalBytes,
                piecesForFile = pieceAvailability(torrentFile, pieces, totalBytes, index),
                isSelected = isSelectedInDialog,
                isDeleted = isDeletedInDialog,
                isViewed = tFile?.isViewed ?: false
        )
    }.also {
        // Runs after every file was set to NORMAL or IGNORE above, so its choices override those
        // priorities.
        if (prioritize) {
            applyPriorities(torrentHandle, it)
        }
    }
}
