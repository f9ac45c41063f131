package com.torlatra.torrent.domain.stream

import com.torlatra.torrent.download.model.Peer
import com.torlatra.torrent.source.download.model.findById
import io.reactivex.Observable

class PeersInteractor(
    private val repository: TorrentFlowSource
) {

    /**
     * Null when findById finds nothing for this id; re-emits on every downloadInfos value.
     */
    fun observePeers(downloadId: Long): Observable<List<Peer>?> =
        repository.downloadInfos.map { it.findById(downloadId)?.peers }
}
