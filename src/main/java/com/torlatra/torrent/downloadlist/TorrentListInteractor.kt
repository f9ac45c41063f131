/*
 * Turns the repository's stream of DownloadInfo lists into counts and list rows, and wraps list
 * actions, preference writes and service start and stop as Rx sources whose bodies run only on
 * subscription. filterByType picks the torrents for a TorrentFilter, and buildItems maps them to
 * MainTorrentItem while carrying selection over from the previous rows. itemForRecreate is the one
 * shared state: setItemToRecreate sets it and changeDestination consumes it, so it must be set
 * before a new name arrives.
 */
package com.torlatra.torrent.downloadlist

import com.torlatra.core.common.extension.TimeUtils
import com.torlatra.core.common.extension.clearToEmpty
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.torrent.callbacks.FileCallbacks
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.callbacks.TorrentListProvider
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.c.f.state.PauseReason
import com.torlatra.torrent.lifecycle.LifecycleController
import com.torlatra.torrent.naming.NameProvider
import com.torlatra.torrent.prefs.getDownloadDirectory
import com.torlatra.torrent.prefs.bugCrash32
import com.torlatra.torrent.prefs.isDownloadComplete
import com.torlatra.torrent.prefs.timeForRate
import com.torlatra.torrent.prefs.forceExit
import com.torlatra.torrent.prefs.shutdownWhenCompleted
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

class TorrentListInteractor(
    private val repository: TorrentListContract,
    private val fileSystemRepository: FileCallbacks,
    private val storageVideoRepository: LifecycleController,
    private val changeDestinationRepository: NameProvider,
    private val storageProvider: TorrentListProvider
) {
    /**
     * Item waiting for a new destination; it stays null until setItemToRecreate, and
     * changeDestination clears it after one rename.
     */
    private var itemForRecreate: MainTorrentItem? = null

    fun getDownloadCount(): Observable<Int> {
        return repository
            .observeTorrents()
            .map {
                it.size
            }
    }

    /**
     * Each count re-emits on every repository list; a torrent that is both finished and paused is
     * counted as completed and as paused.
     */
    fun getCompletedCount(): Observable<Int> {
        return repository
            .observeTorrents()
            .map {
                filterByType(it, TorrentFilter.CHILD_COMPLETED_TORRENTS).size
            }
    }

    fun getDownloadingCount(): Observable<Int> {
        return repository
            .observeTorrents()
            .map {
                filterByType(it, TorrentFilter.CHILD_DOWNLOADING_TORRENTS).size
            }
    }

    fun getPausedCount(): Observable<Int> {
        return repository
            .observeTorrents()
            .map {
                filterByType(it, TorrentFilter.CHILD_PAUSED_TORRENTS).size
            }
    }

    /**
     * debounce emits a value only after 500 ms pass with no newer one, so bursts collapse into
     * their last value.
     */
    fun getUploadSpeed(): Observable<Long> {
        return repository
            .observeActiveCount()
            .debounce(500, TimeUnit.MILLISECONDS)
    }

    fun getDownloadSpeed(): Observable<Long> {
        return repository
            .observeTotalCount()
            .debounce(500, TimeUnit.MILLISECONDS)
    }

    fun getStorageVideos(): Observable<List<FileSystemModel>> {
        return storageProvider
            .observeTorrents()
    }

    fun getFilteredItems(
        sortType: TorrentFilter,
        oldItems: List<MainTorrentItem>,
        lastSelectedHash: Long,
        useSelectedHash: Boolean,
        useSelectResult: Boolean,
        isRecreation: Boolean
    ): Observable<List<MainTorrentItem>> {
        // oldItems and the selection flags are captured once, so every later emission is merged
        // against the same old list, not against the rows the previous emission built.
        return repository.observeTorrents()
            .map {
                val filteredItems = filterByType(it, sortType)
                return@map buildItems(
                    filteredItems,
                    oldItems,
                    lastSelectedHash,
                    useSelectedHash,
                    useSelectResult,
                    isRecreation
                )
            }
    }

    fun tryResumeAfterRestart(): Observable<Boolean> {
        return Observable.fromCallable {
            // Example: with timeForRate 1000, a rate window of 500 and a current time of 2000,
            // 1500 < 2000, so it returns true and stops nothing; every other case goes on to the
            // stop path.
            if (isDownloadComplete && timeForRate > 0 && timeForRate + TimeUtils.getRateWindow() < TimeUtils.currentTimeMillis()) {
                shutdownWhenCompleted = false
                return@fromCallable true
            }

            // A zero becomes 1, so the timeForRate > 0 test above can pass on a later call.
            if (timeForRate == 0L) {
                timeForRate = 1
            }

            shutdownWhenCompleted = false
            // Storage is shut down before the repository stops; reinitialize starts them again in
            // the reverse order.
            storageVideoRepository.onDestroy()
            repository.stop()
            return@fromCallable false
        }
    }

    fun reinitialize(): Completable {
        return Completable.fromAction {
            forceExit = false
            repository.start()
            fileSystemRepository.init()
            storageVideoRepository.start()
        }
    }

    fun changeDestination(): Completable {
        // Each non-empty name becomes a rename of itemForRecreate; names that arrive while no item
        // is set have no effect.
        return changeDestinationRepository.observeName()
            .filter { it.isNotEmpty() }
            .flatMapCompletable { newPath ->
                Completable.fromAction {
                    itemForRecreate?.let { item ->
                        repository.rename(item.id, "$newPath/")
                        // Dropping the item after the rename means one set item is renamed at most
                        // once.
                        changeDestinationRepository.observeName().clearToEmpty()
                        itemForRecreate = null
                    }
                }
            }
    }

    fun moveInQueue(downloadId: Long): Completable {
        return Completable.fromAction {
            repository.delete(downloadId)
        }
    }

    fun resumeSelected(items: List<MainTorrentItem>): Completable {
        return Completable.fromAction {
            repository.pause(items.selectedIds())
        }
    }

    /**
     * Removes the selected torrents; whole also deletes their downloaded files.
     */
    fun setSelectedWhole(items: List<MainTorrentItem>, whole: Boolean): Completable {
        return Completable.fromAction {
            repository.setPaused(items.selectedIds(), whole)
        }
    }

    /**
     * Pauses the selected torrents; they stay in the list.
     */
    fun pauseSelected(items: List<MainTorrentItem>): Completable {
        return Completable.fromAction {
            repository.remove(items.selectedIds())
        }
    }

    fun setRateTime(value: Long): Completable {
        return Completable.fromAction {
            timeForRate = value
        }
    }

    fun setPowerOnly(value: Boolean): Completable {
        return Completable.fromAction {
            com.torlatra.torrent.prefs.powerOnly = value
            repository.setSelectAll(value)
        }
    }

    fun setWifiOnly(value: Boolean): Completable {
        return Completable.fromAction {
            com.torlatra.torrent.prefs.wifiOnly = value
            repository.setSequential(value)
        }
    }

    /**
     * Where downloadTorrentFile writes the fetched .torrent file.
     */
    fun getTempTorrentPath(): String = File(getDownloadDirectory(), TEMP_TORRENT_NAME).path

    fun downloadTorrentFile(uri: String): Observable<Boolean> {
        return Observable.fromCallable {
            // Magnet links report success at once and write no temp file.
            if (isMagnetLink(uri)) {
                return@fromCallable true
            }

            val torrentDirectory = File(getDownloadDirectory())
            torrentDirectory.mkdirs()

            val tempTorrentFile = File(torrentDirectory, TEMP_TORRENT_NAME)
            // Every call reuses the same file name, so a file left by an earlier call is deleted
            // before the request.
            tempTorrentFile.delete()
            var connection: HttpURLConnection? = null
            var fileOutput: FileOutputStream? = null
            var inputStream: InputStream? = null
            try {
                val url = URL(uri)
                connection = url.openConnection() as HttpURLConnection
                connection.setRequestMethod("GET")
                connection.setDoOutput(false)
                connection.connect()

                val torrentLength = connection.contentLength
                // contentLength is -1 when the server sends no length, so such responses are
                // rejected along with empty ones and with any length of MAX_TORRENT_SIZE or more;
                // this return still runs the finally block.
                if (torrentLength >= MAX_TORRENT_SIZE || torrentLength <= 0) {
                    return@fromCallable false
                }

                fileOutput = FileOutputStream(tempTorrentFile)
                inputStream = connection.inputStream

                val buffer = ByteArray(1024)
                var bufferLength = 0
                while ((inputStream.read(buffer).apply {
                        bufferLength = this
                    }) > 0) {
                    fileOutput.write(buffer, 0, bufferLength)
                }
                // close the output stream when complete //
                fileOutput.close()
                inputStream.close()
                return@fromCallable true
            } catch (e: Exception) {
                return@fromCallable false
            } finally {
                // On success the streams are already closed, and runCatching absorbs errors from
                // closing them twice; once opened, the connection is disconnected on every path.
                runCatching { fileOutput?.close() }
                runCatching { inputStream?.close() }
                connection?.disconnect()
            }
        }
    }

    fun observeStatus(): Observable<PauseReason> {
        return repository.observeState()
            .debounce(500, TimeUnit.MILLISECONDS)
    }

    fun setItemToRecreate(item: MainTorrentItem?): Completable {
        return Completable.fromAction {
            itemForRecreate = item
        }
    }

    fun getIsBugCrush(): Observable<Boolean> {
        return Observable.fromCallable {
            return@fromCallable bugCrash32
        }
    }

    // Utility functions
    private fun filterByType(lastItems: List<DownloadInfo>, type: TorrentFilter): List<DownloadInfo> {
        return when (type) {
            TorrentFilter.CHILD_ALL_TORRENTS -> lastItems
            // Downloading means neither finished nor paused, and paused also takes notified items,
            // so one item can match more than one filter.
            TorrentFilter.CHILD_DOWNLOADING_TORRENTS -> lastItems.filter { !it.isFinished && !it.isPaused }
            TorrentFilter.CHILD_COMPLETED_TORRENTS -> lastItems.filter { it.isFinished }
            TorrentFilter.CHILD_PAUSED_TORRENTS -> lastItems.filter { it.isPaused || it.isNotified }
        }
    }

    private fun buildItems(
        downloadsInfo: List<DownloadInfo>,
        oldItems: List<MainTorrentItem>,
        lastSelectedHash: Long,
        useSelectHash: Boolean,
        useSelectResult: Boolean,
        isRecreation: Boolean
    ): List<MainTorrentItem> {
        return downloadsInfo.map { info ->
            val speedText = when {
                info.status == TorrentStatus.DOWNLOADING -> info.downloadSpeedText
                // Seeding rows show the upload speed only when its text does not start with '0';
                // every other case shows an empty string.
                info.uploadSpeedText[0] != '0' && info.status == TorrentStatus.SEEDING -> info.uploadSpeedText
                else -> ""
            }

            val selectResult: Boolean
            val isSelected: Boolean
            // Selection is carried over by hash only for a plain update; when useSelectResult is
            // set or during recreation, every row gets useSelectResult, which selects all rows or
            // clears all of them.
            if (useSelectHash && !useSelectResult && !isRecreation) {
                val oldItem = oldItems.find {
                    it.id == info.torrentHash
                }
                // the old item matching lastSelectedHash gets its previous selection flipped
                isSelected = oldItem != null && oldItem.id == lastSelectedHash
                // Example: with old rows A selected and B not, and lastSelectedHash equal to B, A
                // stays selected and B becomes selected; a hash with no old row starts unselected.
                selectResult = oldItem?.isSelected ?: false
            } else {
                selectResult = useSelectResult
                isSelected = false
            }

            MainTorrentItem(
                info.torrentHash,
                info.name,
                info.destinationFolder,
                info.status,
                info.path,
                "${info.pieceCount}/${info.maxConnections}",
                if (info.status == TorrentStatus.DOWNLOADING) info.remainingSeconds else 0,
                speedText,
                info.percent,
                if (isSelected) !selectResult else selectResult
            )
        }
    }

    /**
     * Keeps only the ids of rows whose isSelected is true; when none are selected, the repository
     * gets an empty list.
     */
    private fun List<MainTorrentItem>.selectedIds(): List<Long> {
        return filter { it.isSelected }
            .map { it.id }
    }

    private companion object {
        /**
         * Has one fixed name, so each downloadTorrentFile call replaces the file that
         * getTempTorrentPath points to.
         */
        const val TEMP_TORRENT_NAME = "aTorent_tempfile.torrent"
        const val MAX_TORRENT_SIZE = 5242880
    }
}
