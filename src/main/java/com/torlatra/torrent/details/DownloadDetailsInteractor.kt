/*
 * Reports whether a download counts as finished and reads or stores the details tab position.
 * observeIsDownloaded re-evaluates each torrent list the store emits and looks the download up by
 * id. A missing download, or one without a file list, yields false.
 */
package com.torlatra.torrent.details

import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.download.model.getById
import com.torlatra.torrent.prefs.downloadDetailsTabPosition
import io.reactivex.Completable
import io.reactivex.Observable

class DownloadDetailsInteractor(private val repository: TorrentListStore) {
    private companion object {
        /**
         * A null receiver or a null files list gives false. An empty file list gives true, because
         * all on an empty list is true.
         */
        private fun DownloadInfo?.hasFinishedFiles(): Boolean =
            this?.files?.allFilesFinished() ?: false

        // A file counts as selected when it is selected or was deleted by the user (skipped).
        private fun List<DownloadFile>.allFilesFinished(): Boolean =
            all { it.isSelected || it.isDeleted }

        private fun List<DownloadInfo>.isDownloadFinishedById(downloadId: Long): Boolean =
            getById(downloadId).hasFinishedFiles()
    }

    fun observeIsDownloaded(downloadId: Long): Observable<Boolean> =
        repository.observeTorrents().map { it.isDownloadFinishedById(downloadId) }

    /**
     * The preference is read when the Observable is subscribed, not when this method is called,
     * and it is emitted once.
     */
    fun observeDetailsTabPosition(): Observable<Int> =
        Observable.fromCallable { downloadDetailsTabPosition }

    /**
     * The flag is passed unchanged to the store's setAllFilesSelected, and only once the
     * Completable is subscribed.
     */
    fun setFileDownload(id: Long, download: Boolean): Completable =
        Completable.fromAction { repository.setAllFilesSelected(id, download) }

    fun setDetailsTabPosition(position: Int): Completable =
        Completable.fromAction { downloadDetailsTabPosition = position }
}
