package com.torlatra.torrent.c.f.mapping

import com.torlatra.torrent.download.model.DownloadInfo
import com.frostwire.jlibtorrent.TorrentInfo
import java.util.Date

/**
 * creationDate() is read as seconds since the epoch and multiplied by 1000 for Date, then formatted in the
 * default locale.
 */
fun TorrentInfo.toDownloadInfo(createdTorrentUri: String): DownloadInfo {
    return DownloadInfo(
        name = name(),
        createdTorrentUri = createdTorrentUri,
        date = creationDate().let { Date(it * 1000).toLocaleString() },
        totalSize = totalSize(),
        comment = comment(),
        torrentHandle = infoHash(),
        files = files().toDownloadFiles()
    )
}
