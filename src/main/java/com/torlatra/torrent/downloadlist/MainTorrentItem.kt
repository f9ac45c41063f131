/*
 * Holds one row of the download list and derives its flags from status and destinationFolder. Each
 * flag is computed on first read and then cached for the item. So isPathValid reflects the
 * filesystem only at its first read, and a later change needs a new item.
 */
package com.torlatra.torrent.downloadlist

import com.torlatra.core.common.extension.fileExists
import com.torlatra.torrent.dialog.TorrentStatus
import app.recycler.AdapterItem

data class MainTorrentItem(
    override val id: Long,
    val name: String,
    val destinationFolder: String,
    val status: TorrentStatus,
    val size: String,
    val peerCount: String,
    val timeLeft: Long,
    val speed: String,
    val progress: Int,
    val isSelected: Boolean
) : AdapterItem<Long> {

    /**
     * These lazy holders are not constructor properties, so they stay out of equals, hashCode and
     * copy, and a copied item recomputes them.
     */
    private val errorLazy = lazy { status.isError }
    private val pausedLazy = lazy { status == TorrentStatus.PAUSED }
    private val downloadingLazy = lazy { status == TorrentStatus.DOWNLOADING }
    private val finishedLazy = lazy { status == TorrentStatus.FINISHED }
    private val checkingLazy = lazy { status == TorrentStatus.CHECKING_FILES }
    private val validPathLazy = lazy { fileExists(destinationFolder) }

    val isChecking: Boolean
        get() = checkingLazy.value

    val isFinished: Boolean
        get() = finishedLazy.value

    val isPathValid: Boolean
        get() = validPathLazy.value

    val isDownloading: Boolean
        get() = downloadingLazy.value

    val isError: Boolean
        get() = errorLazy.value

    val isPaused: Boolean
        get() = pausedLazy.value
}
