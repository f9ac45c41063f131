package com.torlatra.torrent.domain.stream

import com.torlatra.torrent.download.model.Peer
import com.torlatra.torrent.download.model.getById
import io.reactivex.Observable

class PeersInteractor(
    private val repository: TorrentFlowSource
) {

    /**
     * Null when getById finds nothing for this id; re-emits on every downloadInfos value.
     */
    fun observePeers(downloadId: Long): Observable<List<Peer>?> =
        repository.observeTorrents().map { it.getById(downloadId)?.peers }
}
