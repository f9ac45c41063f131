/*
 * Turns the store's torrent stream into detail models for one download, and passes sequential,
 * queue and tracker changes to the store. observeDownloadDetail maps each emitted download list to
 * a DownloadDetailModel through buildDetail. buildDetail fills a list shared in the companion
 * object, then copies it with toList, so the model never holds the buffer itself. Each action is
 * wrapped in Completable.fromAction, so nothing reaches the store until the Completable is
 * subscribed.
 */
package com.torlatra.torrent.download.detail

import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.download.model.getById
import io.reactivex.Completable
import io.reactivex.Observable

class DownloadDetailInteractor(
    private val repository: FilePriorityStore
) {
    companion object {
        @Deprecated("")
        private val booleanBuffer = ArrayList<Boolean>()

        private fun DownloadInfo.buildDetail(): DownloadDetailModel {
            // The buffer is reused across builds, so without this clear the pieces of earlier
            // builds would pile up in front of the new ones.
            booleanBuffer.clear()
            // map is used only for its side effect: the flags are appended file by file. For
            // example, files with pieces [true, false] and [true] give [true, false, true].
            files.map { torrentFile ->
                torrentFile.piecesForFile.map(booleanBuffer::add)
            }
            // Arguments bind by position to the constructor, so reordering either side changes
            // which value lands in which field.
            return DownloadDetailModel(
                downloadedBytes,
                percent,
                totalBytes,
                pieceCount,
                maxConnections,
                remainingSeconds,
                downloadSpeed,
                uploadSpeed,
                downloadSpeeds,
                uploadSpeeds,
                seederCount,
                downloadingCount,
                interestedCount,
                uploadingCount,
                snubbedCount,
                chokedCount,
                isActive,
                isNotified,
                destinationFolder,
                torrentHandle?.toHex() ?: "",
                trackersUri,
                booleanBuffer.toList()
            )
        }
    }

    /**
     * A download that is gone ends the stream with an error, as a null item would.
     */
    fun observeDownloadDetail(downloadId: Long): Observable<DownloadDetailModel> {
        return repository.observeTorrents().map { it.getById(downloadId)!!.buildDetail() }
    }

    fun setSequential(downloadId: Long, isChecked: Boolean): Completable {
        return Completable.fromAction { repository.setSequentialDownload(downloadId, isChecked) }
    }

    fun setQueueFilesDownload(downloadId: Long, isChecked: Boolean): Completable {
        return Completable.fromAction { repository.setQueueDownload(downloadId, isChecked) }
    }

    fun replaceTracker(downloadId: Long, newTracker: String): Completable {
        return Completable.fromAction { repository.addTracker(downloadId, newTracker) }
    }
}
