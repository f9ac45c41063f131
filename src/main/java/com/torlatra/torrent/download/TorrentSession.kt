/*
 * Loads a torrent from a file or a magnet link into one DownloadInfo and serves it through three
 * state interfaces. Until setDownloadPath succeeds, the getters return null, empty or default
 * values. Two BehaviorSubjects carry the selected size and the selected-file count. They are
 * refreshed after each load and on every getFiles call, and getSizeInfo compares the size with the
 * free space at savePath.
 */
package com.torlatra.torrent.download

import android.content.Context
import com.torlatra.core.common.util.StorageStats
import com.torlatra.core.common.util.createTorrentFileFromUri
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.core.common.util.setValueIfChanged
import com.torlatra.torrent.c.f.mapping.fetchMetadata
import com.torlatra.torrent.c.f.mapping.toDownloadInfo
import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.download.model.selectedCount
import com.torlatra.torrent.download.model.selectedTotalSize
import com.torlatra.torrent.usecase.files.TorrentFilesState
import com.torlatra.torrent.usecase.info.TorrentDetailsState
import com.torlatra.torrent.addtorrent.main.TorrentStateSource
import com.frostwire.jlibtorrent.TorrentInfo
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.IOException
import kotlin.math.pow

class TorrentSession(private val context: Context) : TorrentStateSource, TorrentDetailsState,
    TorrentFilesState {

    private var savePath: String = ""

    override fun getSavePath() = savePath

    override fun setSavePath(value: String) {
        savePath = value
    }

    companion object {
        // Evaluated on class initialization; the value is not referenced.
        private val UINT32_RANGE = 2.0.pow(32)
    }

    /**
     * Both subjects start without a value until refreshSubjects runs, so readers fall back to 0 or
     * see the count as not equal to 0.
     */
    private val selectedBytes = BehaviorSubject.create<Long>()
    private val activeCount = BehaviorSubject.create<Int>()

    private fun refreshSubjects() {
        getTorrent()?.files?.let { files ->
            observeDownloadedBytes().setValueIfChanged(files.selectedTotalSize)
            observeProgress().setValueIfChanged(files.selectedCount)
        }
    }

    override fun getFiles(): List<DownloadFile>? {
        // Each read of the list also republishes the selected size and count.
        refreshSubjects()
        // sortedWith returns a new ordered list and leaves the stored order unchanged.
        return getTorrent()?.files?.sortedWith(EntryComparator())
    }

    override fun observeDownloadedBytes() = selectedBytes

    override fun observeProgress() = activeCount

    override fun getTorrent(): DownloadInfo? = torrentInfo

    override fun getSizeInfo(): TorrentSizeInformation {
        val selectedSize = selectedBytes.value ?: 0
        val freeSpace = StorageStats.stats.freeSpace(savePath)
        val totalSpace = File(savePath).totalSpace
        // For example, 5 GB selected against 3 GB free gives true, while equal values give false.
        val outOfSpace = selectedSize > freeSpace
        // The last argument is true only once a count of 0 has been published.
        return TorrentSizeInformation(freeSpace, totalSpace, outOfSpace, false, activeCount.value == 0)
    }

    override fun getTitle() = torrentInfo?.comment.orEmpty()

    /**
     * Compares localPathWithoutTorrentName values; the type parameter is nominal, because both
     * sides are cast to DownloadFile.
     */
    class EntryComparator<T> : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {
            val entry1 = o1 as DownloadFile
            val entry2 = o2 as DownloadFile
            return compareValues(
                entry1.localPathWithoutTorrentName,
                entry2.localPathWithoutTorrentName
            )
        }

    }

    private var torrentPath = ""

    private var torrentInfo: DownloadInfo? = null

    @Throws(IOException::class)
    override fun setDownloadPath(value: String) {
        // Repeating a path that already loaded returns at once, so metadata is not fetched again for an
        // unchanged source.
        if (torrentPath == value && torrentInfo != null) return
        // The path is stored before loading, so if loading throws, torrentInfo stays null and a
        // retry with the same value is not skipped.
        torrentPath = value
        // An unreadable source leaves no earlier add's torrent behind.
        torrentInfo = null
        // For a magnet link, metadata is fetched instead, and a null file makes the path fall back
        // to the raw value.
        val file = context.createTorrentFileFromUri(value)
        val torrentSource = if (isMagnetLink(value)) {
            TorrentInfo(fetchMetadata(value))
        } else {
            TorrentInfo(file)
        }
        val source = torrentSource
        // Keeps the unmapped TorrentInfo for getStartStatus.
        startStatus = source
        val path = file?.path ?: value
        torrentInfo = source.toDownloadInfo(path)
        refreshSubjects()
    }

    override fun getStatusText() = torrentInfo?.date.orEmpty()

    override fun setPaused(paused: Boolean) {
        // Writes isNotified; when nothing is loaded, the call does nothing.
        torrentInfo?.isNotified = paused
    }

    override fun getHash() = torrentInfo?.path.orEmpty()

    override fun setSequentialDownload(value: Boolean) {
        // Writes isActive; it is likewise ignored when nothing is loaded.
        torrentInfo?.isActive = value
    }

    private var startStatus: TorrentInfo? = null

    override fun getStartStatus() = startStatus

}
