package com.torlatra.torrent.details

import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.download.model.findById
import com.torlatra.torrent.prefs.downloadDetailsTabPosition
import g.b.Completable
import g.b.Observable

class DownloadDetailsInteractor(private val repository: TorrentListStore) {
    private companion object {
        private fun DownloadInfo?.hasFinishedFiles(): Boolean =
            this?.files?.allFilesFinished() ?: false

        // A file counts as done when it is finished or skipped.
        private fun List<DownloadFile>.allFilesFinished(): Boolean =
            all { it.isFinished || it.isSkipped }

        private fun List<DownloadInfo>.isDownloadFinishedById(downloadId: Long): Boolean =
            findById(downloadId).hasFinishedFiles()
    }

    fun observeIsDownloaded(downloadId: Long): Observable<Boolean> =
        repository.observeTorrentList().map { it.isDownloadFinishedById(downloadId) }

    fun observeDetailsTabPosition(): Observable<Int> =
        Observable.fromCallable { downloadDetailsTabPosition }

    fun setFileDownload(id: Long, download: Boolean): Completable =
        Completable.fromAction { repository.setTorrentPaused(id, download) }

    fun setDetailsTabPosition(position: Int): Completable =
        Completable.fromAction { downloadDetailsTabPosition = position }
}
