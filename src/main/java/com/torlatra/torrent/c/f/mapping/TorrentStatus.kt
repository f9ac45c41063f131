package com.torlatra.torrent.c.f.mapping

import com.torlatra.torrent.ui.torrent.model.TorrentStatus
import f.h.a.d0

fun d0.a.toTorrentStatus(isHealthy: Boolean, isPaused: Boolean): TorrentStatus {
    return when {
        // && binds tighter than ||, so a paused SEEDING torrent shows FINISHED. Seeding is checked
        // before pause and health.
        this == d0.a.FINISHED || this == d0.a.SEEDING && isPaused -> TorrentStatus.FINISHED
        this == d0.a.SEEDING -> TorrentStatus.SEEDING
        isPaused -> TorrentStatus.PAUSED
        !isHealthy -> TorrentStatus.ERROR
        this == d0.a.CHECKING_FILES -> TorrentStatus.CHECKING_FILES
        this == d0.a.DOWNLOADING_METADATA -> TorrentStatus.DOWNLOADING_METADATA
        this == d0.a.DOWNLOADING -> TorrentStatus.DOWNLOADING
        // UNKNOWN is shown as ALLOCATING.
        this == d0.a.UNKNOWN -> TorrentStatus.ALLOCATING
        this == d0.a.CHECKING_RESUME_DATA -> TorrentStatus.CHECKING_RESUME_DATA
        else -> TorrentStatus.ERROR
    }
}
