package com.torlatra.torrent.presentation.update

import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.download.model.getById
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function

class TrackersStateService(private val repository: TorrentNameStore) {

    private companion object {
        /**
         * Searches each emitted list for id, so a fresh model is built on every emission of
         * downloadInfos.
         */
        private class DownloadInfoMapper(private val id: Long) : Function<List<DownloadInfo>, TrackersModel?> {
            override fun apply(infos: List<DownloadInfo>) = infos.getById(id)?.let {
                Factory.fromCoreInfo(it)
            }
        }

        object Factory {
            fun fromCoreInfo(info: DownloadInfo): TrackersModel {
                return toTrackersModel(info)
            }

            /**
             * Arguments are positional: reordering TrackersModel's properties changes which count
             * lands in which field.
             */
            private fun toTrackersModel(info: DownloadInfo) = TrackersModel(
                    info.trackersUri,
                    info.seederCount,
                    info.downloadingCount,
                    info.interestedCount,
                    info.uploadingCount,
                    info.snubbedCount,
                    info.chokedCount
            )
        }
    }

    /**
     * Runs only when the Completable is subscribed.
     */
    fun updateTracker(id: Long, newTracker: String): Completable =
            Completable.fromAction { repository.addTracker(id, newTracker) }

    fun getTrackersState(id: Long): Observable<TrackersModel?> =
            repository.observeTorrents().map(DownloadInfoMapper(id))
}
