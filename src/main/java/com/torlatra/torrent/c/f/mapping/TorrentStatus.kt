/*
 * Maps a jlibtorrent torrent state, together with health and pause flags, to the dialog's
 * TorrentStatus, and the first matching case wins.
 */
package com.torlatra.torrent.c.f.mapping

import com.torlatra.torrent.dialog.TorrentStatus
import com.frostwire.jlibtorrent.TorrentStatus.State

fun State.toTorrentStatus(isHealthy: Boolean, isPaused: Boolean): TorrentStatus {
    return when {
        // && binds tighter than ||, so this case means FINISHED, or SEEDING while paused. Pause is
        // checked before health, so a paused unhealthy torrent reads PAUSED.
        this == State.FINISHED || this == State.SEEDING && isPaused -> TorrentStatus.FINISHED
        this == State.SEEDING -> TorrentStatus.SEEDING
        isPaused -> TorrentStatus.PAUSED
        !isHealthy -> TorrentStatus.ERROR
        this == State.CHECKING_FILES -> TorrentStatus.CHECKING_FILES
        this == State.DOWNLOADING_METADATA -> TorrentStatus.DOWNLOADING_METADATA
        this == State.DOWNLOADING -> TorrentStatus.DOWNLOADING
        this == State.UNKNOWN -> TorrentStatus.ALLOCATING
        this == State.CHECKING_RESUME_DATA -> TorrentStatus.CHECKING_RESUME_DATA
        else -> TorrentStatus.ERROR
    }
}
