package com.torlatra.torrent.domain.stream

import com.torlatra.torrent.download.model.Peer
import com.torlatra.torrent.download.model.getById
import io.reactivex.Observable

class PeersInteractor(
    private val repository: TorrentFlowSource
) {

    /**
     * Re-emits on every downloadInfos value; a download that is gone ends the stream with an
     * error, as a null item would.
     */
    fun observePeers(downloadId: Long): Observable<List<Peer>> =
        repository.observeTorrents().map { it.getById(downloadId)!!.peers }
}
