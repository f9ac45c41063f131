package com.torlatra.torrent.c.f.mapping

import com.torlatra.torrent.download.model.DownloadInfo
import f.h.a.b0
import java.util.Date

/**
 * f() is read as seconds since the epoch and multiplied by 1000 for Date, then formatted in the
 * default locale.
 */
fun b0.toDownloadInfo(createdTorrentUri: String): DownloadInfo {
    return DownloadInfo(
        name = k(),
        createdTorrentUri = createdTorrentUri,
        creationDate = f().let { Date(it * 1000).toLocaleString() },
        size = o(),
        comment = e(),
        torrentTrackerFiles = h(),
        files = g().toDownloadFiles()
    )
}
