/*
 * Moves downloads into a folder received from the name provider's stream. While isMoving is true,
 * changeDestination takes the first non-empty name as newPath and renames the current download
 * there. It then clears the flag and the provider's value, and emits whether other ids exist.
 * moveOtherDownloads reuses that newPath, so it should run after that emission.
 */
package com.torlatra.torrent.destination

import com.torlatra.core.common.extension.clearToEmpty
import com.torlatra.torrent.naming.NameProvider
import io.reactivex.Completable
import io.reactivex.Observable

class DestinationChanger(
    private val repository: TorrentRepository,
    private val changeDestinationRepository: NameProvider,
    private val downloadIds: List<Long>,
    private val downloadId: Long
) {

    var isMoving: Boolean = false
    private var newPath: String = ""

    fun observeDestinationFolder(): Observable<String> =
        Observable.fromCallable { repository.findTorrent(downloadId)?.destinationFolder ?: "" }

    /**
     * One trailing slash is removed and then added back, so "/sd/dl" and "/sd/dl/" both become
     * "/sd/dl/".
     */
    private fun moveDownload(id: Long) {
        repository.rename(
            id,
            "${newPath.removeSuffix("/")}/"
        )
    }

    fun moveOtherDownloads(): Completable =
        Completable.fromAction { downloadIds.filter { it != downloadId }.forEach(::moveDownload) }

    fun changeDestination(): Observable<Pair<Boolean, String>> =
        changeDestinationRepository
            .observeName()
            .filter { isMoving && it.isNotEmpty() }
            .map {
                newPath = it

                downloadId.let(::moveDownload)

                isMoving = false
                changeDestinationRepository.observeName().clearToEmpty()

                (downloadIds.size > 1) to newPath
            }
}
