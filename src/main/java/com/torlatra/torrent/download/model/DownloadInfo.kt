/*
 * Wraps one torrent's state as an immutable snapshot with derived progress, speed and peer figures
 * that the UI can read. Most derived values are lazy, so each is computed once from the
 * constructor values on first read and then stays fixed for that instance. The exception is
 * remainingSeconds, which is measured against the instance's creation time on every read. The
 * class can also turn itself into a database entity and delete its files on disk. Equality and
 * hashing cover only the constructor values.
 */
package com.torlatra.torrent.download.model

import android.annotation.SuppressLint
import com.torlatra.core.common.extension.deletePathFile
import com.torlatra.core.common.extension.deleteRecursivelyAt
import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.format.ByteSize
import com.frostwire.jlibtorrent.Sha1Hash
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.runBlocking
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class DownloadInfo(

    val name: String = "",
    val destinationFolder: String = "",
    val date: String = "",
    val status: TorrentStatus = TorrentStatus.DOWNLOADING,

    val seedingEnabled: Boolean = false,
    val createdTorrentUri: String = "",
    val uploadedBytes: Long = 0,
    val totalSize: Long = 0,

    val downloadSpeed: Long = 0,
    val uploadSpeed: Long = 0,

    var isActive: Boolean = false,
    var isNotified: Boolean = false,

    val pieceCount: Int = 0,
    val maxConnections: Int = 0,
    val comment: String = "",

    val files: List<DownloadFile> = emptyList(),
    val trackersUri: List<String> = emptyList(),
    val peers: List<Peer> = emptyList(),
    val downloadSpeeds: List<Long> = emptyList(),
    val uploadSpeeds: List<Long> = emptyList(),
    val torrentHandle: Sha1Hash? = null,
    /** The engine's distributed copies: how often the swarm seen holds the whole torrent, -1 unknown. */
    val distributedCopies: Float = -1f
) {

    /**
     * Marks when this snapshot was created; remainingSeconds counts down from here, and equals and
     * hashCode leave it out.
     */
    private val startTime: Long = System.currentTimeMillis()

    /**
     * Remaining bytes divided by download speed, rounded, fixed at first read; -1 when the speed
     * is zero. For example, 10000 total bytes, 4000 downloaded and a speed of 2000 give 3.
     */
    private val eta: Long by lazy {
        if (downloadSpeed != 0L) {
            (totalBytes - downloadedBytes).toDouble().let {
                it.div(downloadSpeed.toDouble()).roundToLong()
            }
        } else {
            -1
        }
    }

    /**
     * Uses the sum of selected files when a file list exists, otherwise falls back to the reported
     * totalSize.
     */
    val totalBytes: Long by lazy {
        if (files.isNotEmpty()) {
            files.selectedTotalSize
        } else {
            totalSize
        }
    }

    /**
     * Without a file list nothing counts as downloaded, so percent is 0 and isFinished is false.
     */
    val downloadedBytes: Long by lazy {
        if (files.isNotEmpty()) {
            files.selectedDownloadedSize
        } else {
            0
        }
    }

    @Suppress("WeakerAccess")
    val remainingSeconds: Long
        get() = if (eta == -1L) -1 else {
            // Subtracts whole elapsed seconds as a float from the fixed eta. With eta 3 and 1500
            // ms elapsed, this gives 1.5, which rounds to 2. Negative results are clamped to 0.
            val rawSeconds = eta - (System.currentTimeMillis() - startTime) / 1000.0f
            max(0.0f, rawSeconds).roundToInt().toLong()
        }


    @Suppress("WeakerAccess")
    val torrentHash: Long = torrentHandle?.hashCode()?.toLong() ?: 0

    val torrentHashString: String by lazy {
        (torrentHandle?.hashCode() ?: 0).toString()
    }
    val seederCount: Int by lazy {
        // Counts peers by flag accessors whose meaning is defined on Peer.
        peers.count { it.hasFlag2 }
    }
    val interestedCount: Int by lazy {
        peers.count { it.hasFlag8 }
    }
    val snubbedCount: Int by lazy {
        peers.count { it.hasFlag4 }
    }
    val downloadingCount: Int by lazy {
        peers.count { it.hasFlags1024And2 }
    }
    val uploadingCount: Int by lazy {
        peers.count { it.hasFlags1024And8 }
    }
    val chokedCount: Int by lazy {
        peers.count { it.hasFlags1024And4 }
    }
    private val destinationFile: File by lazy {
        File(destinationFolder)
    }

    /**
     * True only for the PAUSED status.
     */
    val isPaused: Boolean by lazy {

        try {
            status == TorrentStatus.PAUSED
        } catch (e: Exception) {
            false
        }
    }

    val path: String by lazy {
        val totalByteSize = ByteSize.of(totalBytes, 3)
        val totalString = totalByteSize.format()

        if (!isFinished) {
            // Formats the downloaded amount in the total's unit index so both numbers share one
            // unit, giving "downloaded/total" until finished.
            val downloadedSize = ByteSize.ofUnit(downloadedBytes, totalByteSize.unitIndex).formatNumber()
            "$downloadedSize/$totalString"
        } else {
            totalString
        }
    }

    val percent: Int by lazy {
        (downloadedBytes.toDouble().times(100).div(totalBytes.toDouble())).toInt()
    }

    @Suppress("WeakerAccess")
    val uploadPercent: Int by lazy {
        (uploadedBytes.toDouble().times(100).div(totalSize.toDouble())).toInt()
    }

    val downloadSpeedText: String by lazy {
        ByteSize.of(downloadSpeed, 3).format() + "/s"
    }

    val uploadSpeedText: String by lazy {
        ByteSize.of(uploadSpeed, 3).format() + "/s"
    }

    val isFinished: Boolean by lazy {
        try {
            // The downloadedBytes > 0 check keeps an empty or zero-size download from counting as
            // finished.
            downloadedBytes == totalBytes && downloadedBytes > 0
        } catch (e: Exception) {
            false
        }
    }

    val isSpeedAboveKb: Boolean by lazy {
        // Strictly above 1024 bytes, while hasTransferActivity needs at least 4096 in either
        // direction.
        downloadSpeed > 1 * 1024
    }

    val hasTransferActivity: Boolean by lazy {
        downloadSpeed >= 4 * 1024 || uploadSpeed >= 4 * 1024
    }

    fun toEntity(): DownloadInfoDatabaseEntity {

        // Only these fields are persisted. isActive is stored as isSequential, isNotified as
        // isQueueFilesDownload, and seedingEnabled as isScanned, so any reader of the entity must
        // map them back the same way.
        return DownloadInfoDatabaseEntity(
            createdTorrentUri = createdTorrentUri,
            destinationFolder = destinationFolder,
            isSequential = isActive,
            isQueueFilesDownload = isNotified,
            isScanned = seedingEnabled,
            files = files.toDatabaseEntity(createdTorrentUri)
        )
    }

    @SuppressLint("CheckResult")
    fun deleteFiles() {
        // unhandled Rx errors are reported to analytics
        RxJavaPlugins.setErrorHandler(ExceptionReporter.instance)
        // Blocks the calling thread until every deletion finishes. Calling this on the main thread
        // freezes the UI for that long.
        runBlocking {
            // With several files, each file's path has localPathWithoutTorrentName removed and the
            // remainder is deleted recursively. A single file is deleted at its own path. An empty
            // list deletes nothing.
            if (files.size > 1) {
                files
                        .map {
                            deleteRecursivelyAt(it.path.replace(it.localPathWithoutTorrentName, ""))
                        }
            } else {
                files
                        .map {
                            deletePathFile(it.path)
                        }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DownloadInfo) return false

        if (name != other.name) return false
        if (destinationFolder != other.destinationFolder) return false
        if (date != other.date) return false
        if (status != other.status) return false
        if (seedingEnabled != other.seedingEnabled) return false
        if (createdTorrentUri != other.createdTorrentUri) return false
        if (uploadedBytes != other.uploadedBytes) return false
        if (totalSize != other.totalSize) return false
        if (downloadSpeed != other.downloadSpeed) return false
        if (uploadSpeed != other.uploadSpeed) return false
        if (isActive != other.isActive) return false
        if (isNotified != other.isNotified) return false
        if (pieceCount != other.pieceCount) return false
        if (maxConnections != other.maxConnections) return false
        if (comment != other.comment) return false
        if (files != other.files) return false
        if (trackersUri != other.trackersUri) return false
        if (peers != other.peers) return false
        if (downloadSpeeds != other.downloadSpeeds) return false
        if (uploadSpeeds != other.uploadSpeeds) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Float.hashCode below.
        if (distributedCopies.compareTo(other.distributedCopies) != 0) return false
        return torrentHandle == other.torrentHandle
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, so equal snapshots hash alike.
        var result = name.hashCode()
        result = 31 * result + destinationFolder.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (if (seedingEnabled) 1 else 0)
        result = 31 * result + createdTorrentUri.hashCode()
        result = 31 * result + uploadedBytes.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + downloadSpeed.hashCode()
        result = 31 * result + uploadSpeed.hashCode()
        result = 31 * result + (if (isActive) 1 else 0)
        result = 31 * result + (if (isNotified) 1 else 0)
        result = 31 * result + pieceCount
        result = 31 * result + maxConnections
        result = 31 * result + comment.hashCode()
        result = 31 * result + files.hashCode()
        result = 31 * result + trackersUri.hashCode()
        result = 31 * result + peers.hashCode()
        result = 31 * result + downloadSpeeds.hashCode()
        result = 31 * result + uploadSpeeds.hashCode()
        result = 31 * result + (torrentHandle?.hashCode() ?: 0)
        result = 31 * result + distributedCopies.hashCode()
        return result
    }

    override fun toString(): String {
        // Returns only the name, so snapshots with the same name print alike.
        return name
    }
}
