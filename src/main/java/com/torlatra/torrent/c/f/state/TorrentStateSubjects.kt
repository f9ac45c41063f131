package com.torlatra.torrent.c.f.state

import com.torlatra.torrent.download.model.DownloadInfo

class TorrentStateSubjects {
    val downloadInfos = g.b.r.a.J<List<DownloadInfo>>()
    val active = g.b.r.a.J<Boolean>()
    /**
     * Both byte counters are fed together by publishTransferredBytes.
     */
    val downloadedBytes = g.b.r.b.J<Long>()
    val uploadedBytes = g.b.r.b.J<Long>()
    val statusEvents = g.b.r.b.J<PauseReason>()
}
