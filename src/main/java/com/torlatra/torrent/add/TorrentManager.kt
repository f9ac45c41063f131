/*
 * Ties a libtorrent-based session to the Room DAO, the app's notifications and the observable
 * service state. UI callbacks arrive through many listener interfaces. Per-torrent actions are
 * looked up by id and passed to the session, global settings go through updateSettings, and Wi-Fi,
 * battery, schedule and selection settings go to the status holder. Session updates return through
 * onTorrentUpdated, which keeps the in-memory downloads list and rebuilds the notification. While
 * torrents are added or deleted, a loading flag makes those updates leave the list alone. Saved
 * torrents are re-added one at a time from the database, and shutdown saves the list before
 * disposing background work.
 */
package com.torlatra.torrent.add

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.torlatra.core.common.extension.copyWithoutFirst
import com.torlatra.core.common.extension.runAsync
import com.torlatra.core.common.util.StorageUtils
import com.torlatra.core.common.util.TimedLatch
import com.torlatra.core.common.util.createTorrentFileFromUri
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.core.common.util.setValueIfChanged
import com.torlatra.core.common.util.updateLocale
import com.torlatra.torrent.App
import com.torlatra.torrent.R
import com.torlatra.torrent.data.room.TorrentEntityDao
import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity
import com.torlatra.torrent.data.torrent.status.base.TorrentStatusManager
import com.torlatra.torrent.lifecycle.ComponentMarker
import com.torlatra.torrent.c.f.mapping.id
import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.download.model.downloadSpeed
import com.torlatra.torrent.download.model.getById
import com.torlatra.torrent.download.model.ids
import com.torlatra.torrent.download.model.toDatabaseEntity
import com.torlatra.torrent.download.model.uploadSpeed
import com.torlatra.torrent.filesystem.storage.isInStorageList
import com.torlatra.torrent.notification.base.AppNotifier
import com.torlatra.torrent.notification.complete.DownloadCompleteNotificationData
import com.torlatra.torrent.notification.main.MainNotificationData
import com.torlatra.torrent.session.AlertHandler
import com.torlatra.torrent.session.TorrentSession
import com.torlatra.torrent.session.TorrentSessionOptions
import com.torlatra.torrent.c.f.state.PauseReason
import com.torlatra.torrent.c.f.state.TorrentServiceStateManager
import com.torlatra.torrent.c.f.state.TorrentStateSubjects
import com.torlatra.torrent.prefs.addedTorrentCount
import com.torlatra.torrent.prefs.autorun
import com.torlatra.torrent.prefs.download
import com.torlatra.torrent.prefs.forceExit
import com.torlatra.torrent.prefs.pauseDownloaded
import com.torlatra.torrent.dialog.TorrentStatus
import com.torlatra.torrent.addtorrent.main.TorrentAddDelegate
import com.torlatra.torrent.presentation.base.BaseListener
import com.torlatra.torrent.domain.stream.TorrentFlowSource
import com.torlatra.torrent.downloadlist.TorrentListContract
import com.torlatra.torrent.download.control.LoadingStore
import com.torlatra.torrent.presentation.update.TorrentNameStore
import com.torlatra.torrent.bandwidth.domain.LimitListener
import com.torlatra.torrent.presentation.option.marker.MarkerListener
import com.torlatra.torrent.presentation.option.name.NameEditListener
import com.torlatra.torrent.presentation.option.queue.QueueListener
import com.torlatra.torrent.presentation.option.speed.SpeedListener
import com.torlatra.torrent.domain.ports.ToggleListener as SwitchListener
import com.torlatra.torrent.destination.TorrentRepository
import com.torlatra.torrent.filemanager.SearchStateHolder
import com.torlatra.torrent.presentation.state.TorrentStateListener
import com.torlatra.torrent.details.TorrentListStore
import com.torlatra.torrent.download.files.PieceStore
import com.torlatra.torrent.download.detail.FilePriorityStore
import com.torlatra.torrent.files.tree.TorrentListSource
import com.torlatra.torrent.format.SizeFormatter
import com.torlatra.torrent.presentation.service.TorrentService.Companion.serviceIntent

import com.frostwire.jlibtorrent.TorrentBuilder
import com.frostwire.jlibtorrent.TorrentHandle
import com.frostwire.jlibtorrent.TorrentInfo

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.runBlocking

import java.io.File
import java.io.FileFilter
import java.io.IOException

/**
 * One instance implements every listed interface, so all callers share the same downloads list,
 * session, status holder and loading flag.
 */
class TorrentManager(
    private val context: Context,
    private val torrentServiceStateManager: TorrentServiceStateManager,
    private val notificationManager: AppNotifier,
    private val databaseRepository: TorrentEntityDao
) : AlertHandler, ToggleListener, TorrentListContract, BaseListener,
    TorrentStateListener, TorrentAddDelegate, SearchStateHolder, TorrentListSource,
    TorrentRepository, TorrentListStore, FilePriorityStore, PieceStore, TorrentFlowSource, SpeedListener,
    NameEditListener, LimitListener, QueueListener, SwitchListener, MarkerListener,
    LoadingStore, ComponentMarker, TorrentNameStore {

    // Used only to probe a torrent before it is added to the real session
    private val defaultSession by lazy { TorrentSession() }
    /**
     * Collects every runAsync job started here; shutdown disposes it last, after waiting on the
     * latch for its own save job.
     */
    private val disposables by lazy { CompositeDisposable() }
    /**
     * Gets onStatusChanged as its callback and a lambda that reads the ids of downloads, so it
     * must not be built before the downloads field is initialized; the init block below builds it
     * after that field.
     */
    private val statusHolder by lazy { TorrentStatusManager(context, ::onStatusChanged) { downloads.ids() } }
    /**
     * Receives this manager as its handler, so torrent updates from the session come back into
     * this class; it is created by whichever call touches it first.
     */
    private val session by lazy {
        TorrentSession(this, TorrentSessionOptions())
    }
    /**
     * Guarded by this instance's monitor. onTorrentUpdated keeps it sorted by name and holds at
     * most one entry per torrentHash.
     */
    private val downloads: MutableList<DownloadInfo> = ArrayList()
    /**
     * Written only by onToggled; when true, updateNotification returns right after showing the
     * main notification, without publishing status, downloads or speeds.
     */
    private var enabled = false
    // The status managers report while they are built: on this thread, once downloads is set.
    init { statusHolder }

    /**
     * Read through the state manager on each access, so every observer returned below shares the
     * subjects it holds.
     */
    private val serviceState: TorrentStateSubjects
        get() = torrentServiceStateManager.subjects

    /**
     * Treated as false while the subject has no value yet.
     */
    private val isLoadingNow: Boolean
        get() = isLoading().value ?: false

    /**
     * True only when there are downloads, the manager is enabled, autorun is on, the status holder
     * has not paused everything, and no download is active (unfinished and not suspended).
     */
    private val hasPendingAutoStart: Boolean
        get() = synchronized(this) {
            // The cheap checks come first, so the scan of downloads runs last; any download that
            // is unfinished and not in the selection makes the result false.
            if (downloads.isEmpty() || !isEnabled || !autorun || statusHolder.isSelectAllPaused)
                false
            else
                downloads.firstOrNull(::isDownloadActive) == null
        }

    val isEnabled: Boolean get() = enabled

    /**
     * Holds the monitor for the whole probe, so list changes wait until the answer is known.
     */
    @Synchronized
    private fun isAlreadyAdded(torrentUri: String, destinationFolder: String): Boolean {
        // With nothing added, no probe is run and the answer is false.
        if (downloads.isEmpty()) return false
        var alreadyAdded: DownloadInfo? = null
        val latch = TimedLatch()
        var hash = ""

        defaultSession.addTorrent(context, destinationFolder, torrentUri) {
            // Replaces the global RxJava error handler so undelivered errors are sent to
            // analytics; the same handler is set again in other callbacks below.
            RxJavaPlugins.setErrorHandler { error -> trackException(error) }
            runBlocking {
                // The key is the decimal hashCode string, and it must match the format of
                // DownloadInfo.torrentHashString for the loop below to find anything.
                hash = it.infoHash().hashCode().toString()
                defaultSession.removeTorrentHandle(it)
            }
            // Counting down only after hash is set lets the loop below read the finished value.
            latch.countDown()
        }
        // Blocks the calling thread, and, because the method is synchronized, this instance's
        // monitor, until the probe callback counts down.
        latch.awaitInBackground()
        for (download in downloads) {
            if (download.torrentHashString == hash) {
                alreadyAdded = download
                break
            }
        }
        return alreadyAdded != null
    }

    /** A .torrent that cannot be read is not added; a magnet link's metadata is fetched later. */
    override fun addTorrentFromUrl(torrentUri: String, destinationFolder: String): AddTorrentResult =
        if (!isMagnetLink(torrentUri) && runCatching { TorrentInfo(context.createTorrentFileFromUri(torrentUri)!!) }.isFailure)
            AddTorrentResult.TORRENT_NOT_ADDED
        else if (isAlreadyAdded(torrentUri, destinationFolder))
            AddTorrentResult.TORRENT_ALREADY_DOWNLOADED
        else
            AddTorrentResult.TORRENT_ADDED

    override fun observeTorrents(): BehaviorSubject<List<DownloadInfo>> = serviceState.downloadInfos

    override fun observeCreatedTorrents(): BehaviorSubject<List<DownloadInfo>> = observeTorrents()

    /**
     * The total download speed of all torrents, in bytes per second.
     */
    override fun observeTotalCount(): Observable<Long> = serviceState.downloadedBytes

    override fun observeState(): Observable<PauseReason> = serviceState.statusEvents

    /**
     * The total upload speed of all torrents, in bytes per second.
     */
    override fun observeActiveCount(): Observable<Long> = serviceState.uploadedBytes

    /**
     * True while torrents are being added or deleted; setLoading writes it, and onTorrentUpdated
     * and updateNotification read it.
     */
    override fun isLoading(): BehaviorSubject<Boolean> = serviceState.active

    /**
     * An unknown id is ignored here and in every findDownload-based action below.
     */
    fun selectAllFiles(id: Long) {
        findDownload(id)?.let { session.selectAllFiles(it) }
    }

    /**
     * Rechecks the torrent's data.
     */
    override fun refreshDownload(id: Long) {
        findDownload(id)?.let { session.flushResumeData(it) }
    }

    override fun toggleFile(id: Long, fileUri: String) {
        findDownload(id)?.let { session.toggleFileSelected(it, fileUri) }
    }

    override fun setSequentialDownload(id: Long, sequential: Boolean) {
        findDownload(id)?.let { session.setSequentialDownload(it, sequential) }
    }

    override fun setQueueDownload(id: Long, queue: Boolean) {
        findDownload(id)?.let { session.setQueueDownload(it, queue) }
    }

    override fun setAllFilesSelected(id: Long, isSelected: Boolean) {
        findDownload(id)?.let { session.setAllFilesSelected(it, isSelected) }
    }

    /**
     * Maps indexes to paths in file order: with files a, b, c and fileIndexes [2, 0],
     * selectedPaths is [a, c]; indexes outside the file list are simply not matched.
     */
    override fun setFilesSelected(id: Long, fileIndexes: List<Int>, selected: Boolean) {
        findDownload(id)?.let { download ->
            val selectedPaths = download.files
                .filterIndexed { index, _ -> fileIndexes.firstOrNull { it == index } != null }
                .map { it.path }
            session.setFilesSelectedByPath(download, selectedPaths, selected)
        }
    }

    /**
     * Receives the newly chosen language.
     */
    override fun setTitle(value: String) = context.updateLocale(value)

    /**
     * Each settings change copies the session settings with one field replaced, so all other
     * fields keep their current values.
     */
    override fun setDownloadLimit(limit: Int) {
        session.updateSettings { it.copy(globalMaxDownloadSpeed = limit) }
    }

    override fun setUploadLimit(limit: Int) {
        session.updateSettings { it.copy(globalMaxUploadSpeed = limit) }
    }

    fun setConnectionsLimit(limit: Int) {
        session.updateSettings { it.copy(connectionsLimit = limit) }
    }

    fun setMaxDownloads(limit: Int) {
        session.updateSettings { it.copy(maxDownloadCount = limit) }
    }

    fun setNotificationLimit(limit: Int) {
    }

    /**
     * Receives the maximum number of active downloads.
     */
    override fun setIndex(index: Int) = setMaxDownloads(index)

    // The DHT and UDP tracker ports are only stored in the settings: libtorrent's DHT and UDP
    // trackers use the listen port, which the P2P port sets.
    override fun setMaxCount(count: Int) {
    }

    override fun setMinCount(minCount: Int) {
    }

    override fun setCount(count: Int) {
        session.updateSettings { it.copy(listenPort = count) }
    }

    /**
     * Receives the Wi-Fi only setting.
     */
    override fun setHidden(hidden: Boolean) = setSequential(hidden)

    /**
     * Receives the UPnP, LSD and NAT-PMP switches.
     */
    override fun setExpanded(expanded: Boolean) {
        session.updateSettings { it.copy(enableUpnp = expanded) }
    }

    override fun setChecked(checked: Boolean) {
        session.updateSettings { it.copy(enableLsd = checked) }
    }

    override fun setSelected(isSelected: Boolean) {
        session.updateSettings { it.copy(enableNatPmp = isSelected) }
    }

    /**
     * Receives the Wi-Fi only setting.
     */
    override fun setSequential(sequential: Boolean) {
        statusHolder.internetStatus.setWifiOnly(sequential)
    }

    /**
     * Receives the connections limit.
     */
    override fun setPriority(priority: Int) = setConnectionsLimit(priority)

    /**
     * Receives the power only setting.
     */
    override fun setSelectAll(selectAll: Boolean) {
        statusHolder.batteryStatus.setPowerSaveEnabled(selectAll)
    }

    /**
     * Receives the power only setting.
     */
    override fun setEnabled(enabled: Boolean) = setSelectAll(enabled)

    /**
     * Receives the minimum battery level in percent.
     */
    override fun setProgress(progress: Int) {
        // The percent is passed as a Float, so 20 becomes 20.0.
        statusHolder.batteryStatus.setBatteryLevelThreshold(progress.toFloat())
    }

    /**
     * Receives whether the scheduler is enabled.
     */
    override fun setVisible(isEmptyMessageVisible: Boolean) {
        statusHolder.scheduleStatus.setEnabled(isEmptyMessageVisible)
    }

    override fun addTracker(id: Long, trackerUri: String) {
        findDownload(id)?.let { session.addTracker(it, trackerUri) }
    }

    fun setSavePath(id: Long, path: String) {
        findDownload(id)?.let { session.setSavePath(it, path) }
    }

    override fun rename(id: Long, name: String) = setSavePath(id, name)

    /**
     * Disabling only clears the flag. Enabling also writes the current list to the database on a
     * background job, copying it under the monitor so no update changes it while it is converted.
     */
    override fun onToggled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) return
        disposables += runAsync {
            databaseRepository.setEntities(synchronized(this@TorrentManager) { downloads.toDatabaseEntity() })
        }
    }

    /**
     * Adding the ids to the selection before stopping makes later status passes in onStatusChanged
     * skip them, so they stay stopped.
     */
    fun onTorrentPaused(ids: List<Long>) {
        synchronized(this) {
            statusHolder.selectionStatus.addIds(ids)
            pauseDownloads(ids)
        }
    }

    override fun remove(removed: List<Long>) = onTorrentPaused(removed)

    /**
     * Once the ids leave the selection, onStatusChanged again pauses and resumes them along with
     * the status holder.
     */
    fun onTorrentResumed(ids: List<Long>) {
        synchronized(this) {
            statusHolder.selectionStatus.excludeIds(ids)
            resumeDownloads(ids)
        }
    }

    override fun pause(paused: List<Long>) = onTorrentResumed(paused)

    /**
     * An empty list returns before the flag is touched. The notification is rebuilt only after the
     * flag is cleared, because updateNotification takes a shorter path while loading.
     */
    fun onTorrentDeleted(ids: List<Long>, deleteFiles: Boolean) {
        if (ids.isEmpty()) return
        setLoading(true)
        statusHolder.selectionStatus.removeIds(ids)
        deleteDownloads(ids, deleteFiles)
        setLoading(false)
        updateNotification()
    }

    override fun setPaused(torrentIds: List<Long>, isPaused: Boolean) = onTorrentDeleted(torrentIds, isPaused)

    override fun delete(torrentId: Long) = onTorrentDeleted(listOf(torrentId), false)

    /**
     * The selection change and the stop both happen under the monitor, so onTorrentUpdated, which
     * takes the same monitor, cannot restart torrents between the two steps.
     */
    fun onPauseAll() {
        synchronized(this) {
            statusHolder.selectionStatus.selectAll()
            pauseAllDownloads()
        }
    }

    override fun onRefresh() = onPauseAll()

    fun onResumeAll() {
        synchronized(this) {
            statusHolder.selectionStatus.deselectAll()
            resumeAllDownloads()
        }
    }

    override fun clearAll() = onResumeAll()

    /**
     * Holds the monitor so the notification is built from one consistent state of the list.
     */
    override fun onFinished() {
        synchronized(this) { updateNotification() }
    }

    override fun start() {
        context.startService(context.serviceIntent())
    }

    override fun stop() {
        // The flag is set before the service is stopped, so it is already true when the service
        // reacts to the stop.
        forceExit = true
        context.stopService(context.serviceIntent())
    }

    /**
     * Reloads the schedule after its times were saved.
     */
    override fun onLoad() {
        statusHolder.scheduleStatus.loadSchedule()
    }

    /**
     * Writes the entity to the database before the session add, so the saved list already holds
     * the torrent when the add completes; the loading flag stays up until the add callback ends.
     */
    override fun createTorrent(destinationFolder: String, createdTorrentUri: String, isSequential: Boolean, isQueue: Boolean, files: List<DownloadFile>, fromUrl: Boolean) {
        setLoading(true)
        // A duplicate only clears the flag; nothing is stored or added.
        if (isAlreadyAdded(createdTorrentUri, destinationFolder)) {
            setLoading(false)
        } else {
            databaseRepository.setEntities(listOf(
                DownloadInfoDatabaseEntity(
                    createdTorrentUri = createdTorrentUri,
                    destinationFolder = destinationFolder,
                    isSequential = isSequential,
                    isQueueFilesDownload = isQueue,
                    files = files.toDatabaseEntity(createdTorrentUri)
                )
            ))

            session.addTorrent(context, destinationFolder, createdTorrentUri, isSequential, isQueue, downloadFiles = files) {
                // The added-torrent counter is incremented only while analytics is off.
                if (!App.isAnalyticsOn)
                    addedTorrentCount++
                it.resume()
                if (statusHolder.shouldPause())
                    it.pause()
                if (fromUrl) {
                    // The file is named after it.name() inside the destination folder, with the
                    // suffix "_magnet_link.txt".
                    val linkFile = File(destinationFolder + "/" + it.name() + "_magnet_link.txt")
                    // The canonical-path check keeps a name containing ../ from placing the file
                    // outside the folder, and an existing file is never overwritten; the
                    // createNewFile call after appendText finds the file present and does nothing.
                    if (isInsideFolder(linkFile, destinationFolder) && !linkFile.exists()) {
                        linkFile.appendText(com.frostwire.jlibtorrent.swig.libtorrent.make_magnet_uri(it.swig()))
                        linkFile.createNewFile()
                    }
                }
                // Cleared inside the callback, so the flag covers the whole asynchronous add.
                setLoading(false)
            }
        }
    }

    /**
     * Adds the URIs one after another: each add's callback starts the next call with the first
     * element dropped, so only one add is pending at a time. For [a, b] with b already added, a is
     * added, its callback recurses with [b], b is skipped, and [] clears the flag.
     */
    fun createTorrents(destinationFolder: String, createdTorrentUris: List<String>) {
        setLoading(true)
        if (createdTorrentUris.isEmpty()) {
            setLoading(false)
            return
        }
        val torrentUri = createdTorrentUris.first()
        if (isAlreadyAdded(torrentUri, destinationFolder)) {
            createTorrents(destinationFolder, createdTorrentUris.copyWithoutFirst())
            return
        }
        session.addTorrent(context, destinationFolder, torrentUri) {
            it.resume()
            if (statusHolder.shouldPause())
                it.pause()
            if (!App.isAnalyticsOn)
                addedTorrentCount++
            createTorrents(destinationFolder, createdTorrentUris.copyWithoutFirst())
        }
    }

    /**
     * Adds the torrent files chosen in the file manager, saving into the given folder.
     */
    override fun applyFilter(text: String, extensions: List<String>) = createTorrents(text, extensions)

    /**
     * The torrent is always generated first, but it is written and added only when no .torrent
     * with that name exists yet.
     */
    @Throws(IOException::class)
    override fun addTorrentFile(files: File, pieceLength: Int, httpSeed: String, trackers: String, comment: String) {
        val entry = TorrentBuilder().apply {
            path(files)
            addHttpSeed(httpSeed)
            addTracker(trackers)
            comment(comment)
            pieceSize(pieceLength)
        }.generate()

        // For a path /a/b/clip the file is /a/b/clip.torrent, and the add then saves into /a/b.
        val torrentFile = File(files.parent, files.name + ".torrent")
        if (!torrentFile.exists()) {
            torrentFile.appendBytes(entry.entry().bencode())
            torrentFile.createNewFile()

            val priorities = ArrayList<DownloadFile>()
            // The filter is used for its side effect: each direct child, one level deep, becomes a
            // DownloadFile with its length. For a plain file listFiles returns null and the list
            // stays empty.
            files.listFiles(FileFilter {
                priorities.add(DownloadFile(it.path, it.path, it.parent, it.length(), it.length()))
            })

            // fromUrl is true here, so createTorrent also writes a magnet link file into the
            // folder.
            createTorrent(torrentFile.parent, torrentFile.path, false, false, priorities, true)
        }
    }

    /**
     * Everything in an update runs under the monitor, so list changes, the completion notice and
     * autostart never interleave with other synchronized calls.
     */
    override fun onTorrentUpdated(downloadInfo: DownloadInfo) {
        synchronized(this) {
            RxJavaPlugins.setErrorHandler { error -> trackException(error) }
            // seedingEnabled carries the session's scanned mark, which markScanned sets.
            if (downloadInfo.status.isFinished && !downloadInfo.seedingEnabled) {
                session.markScanned(downloadInfo)
                notificationManager.getDownloadCompleteNotifier().showDownloadComplete(createDownloadItem(downloadInfo))
                if (pauseDownloaded) onTorrentPaused(listOf(downloadInfo.torrentHash))
            }
            // While loading, the list and notification are left unchanged, but the completion
            // branch above has still run.
            if (isLoadingNow) return
            // Runs on every update while autostart is pending and no status pauses downloads.
            if (hasPendingAutoStart && !statusHolder.shouldPause())
                resumeAllDownloads()
            // Replaces the stored entry for the same hash, or appends one when there is none,
            // since remove(null) removes nothing. An equal value skips the sort and the
            // notification.
            val previous = downloads.firstOrNull { it.torrentHash == downloadInfo.torrentHash }
            if (previous != downloadInfo) {
                downloads.remove(previous)
                downloads.add(downloadInfo)
                // Sorting by name after each change keeps both the notification summary and the
                // published list in name order.
                downloads.sortBy { it.name }
                updateNotification()
            }
        }
    }

    fun restoreSavedDownloads() {
        // Loading runs on a background job, so the notification built next may not include the
        // restored torrents yet.
        loadSavedDownloads()
        updateNotification()
    }

    /**
     * With isSuspended true nothing happens. Otherwise a background job starts or stops every
     * download outside the selection, then updates the notification outside the monitor. With
     * downloads A, B, C and only B selected, A and C are stopped when the holder says pause and
     * started otherwise, and B is left as it is.
     */
    fun onStatusChanged(isSuspended: Boolean = false) {
        RxJavaPlugins.setErrorHandler { error -> trackException(error) }
        if (isSuspended)
            return
        disposables += runAsync {
            // The torrents the user paused (the selection's ids) stay paused either way.
            synchronized(this@TorrentManager) {
            if (!statusHolder.shouldPause())
                resumeDownloads(downloads.filterNot(::isIdActive).ids())
            else {
                val inactiveDownloads = ArrayList<DownloadInfo>()
                for (download in downloads) {
                    // Only downloads whose ids are missing from the selection's ids are paused;
                    // they are not added to it, so they resume and pause again with the status.
                    if (isIdActive(download)) continue
                    inactiveDownloads.add(download)
                }
                pauseDownloads(inactiveDownloads.ids())
            }
            }
            updateNotification()
        }
    }

    /**
     * Compares canonical paths, so .. and symlinks are resolved first. The trailing separator
     * keeps /x/data from matching /x/database. For folder /x/d and file /x/d/../e, the prefix is
     * /x/d/ and the file resolves to /x/e, so the result is false.
     */
    private fun isInsideFolder(file: File, folder: String): Boolean {
        val base = File(folder + "/").canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    private fun isHashActive(hash: TorrentHandle): Boolean {
        return hasDownloadWithId(hash.id)
    }

    private fun isIdActive(torrent: DownloadInfo): Boolean {
        return hasDownloadWithId(torrent.torrentHash)
    }

    /**
     * Active means unfinished and outside the selection; hasPendingAutoStart and the
     * notification's active count both use it.
     */
    private fun isDownloadActive(torrent: DownloadInfo): Boolean {
        return !torrent.status.isFinished && !statusHolder.selectionStatus.containsId(torrent.torrentHash)
    }

    /**
     * A linear scan of the selection's ids; an empty selection gives false for every id.
     */
    private fun hasDownloadWithId(id: Long): Boolean {
        return statusHolder.selectionStatus.selectedIds.firstOrNull { it == id } != null
    }

    /**
     * With two unfinished downloads of which one is in the selection, the result is 1.
     */
    private fun countActiveDownloads(): Int {
        var result = 0
        synchronized(this) {
            for (item in downloads) {
                if (isDownloadActive(item)) {
                    result++
                }
            }
        }
        return result
    }

    /**
     * For a single-file torrent the notification points at that file's path, otherwise at the
     * destination folder.
     */
    private fun createDownloadItem(model: DownloadInfo): DownloadCompleteNotificationData {
        return DownloadCompleteNotificationData(model.name, model.torrentHash, model.files.size,
                if (model.files.size == 1) model.files.first().path else model.destinationFolder)
    }

    /**
     * Synchronized so the summary, count and speeds come from one state of the list;
     * countActiveDownloads takes the same monitor again, which JVM monitors allow because they are
     * reentrant.
     */
    @Synchronized
    private fun buildNotificationState(): MainNotificationData {
        val (progressMessage, progressValue) = buildSummary()

        return MainNotificationData(statusHolder.isSelectAllPaused, statusHolder.shouldPause(), statusHolder.isPausedBySchedule(), countActiveDownloads(),
                progressMessage, progressValue, downloads.downloadSpeed(), downloads.uploadSpeed(),
                download.toLong())
    }

    /**
     * Builds the progress text and value. Finished and paused downloads are skipped. Checking
     * torrents are not counted and add no progress. Every other download is counted, its percent
     * summed, and its size compared for the largest.
     */
    private fun buildSummary(): Pair<String, Int> {
        var progressMessage: String
        var progressValue = 0
        val progressBuilder = StringBuilder()
        var checkingCount = 0
        var checkingModel: DownloadInfo? = null
        var totalProgress = 0.0
        var maxFileSize = 0L
        var hasChecking = false
        for (download in downloads) {
            if (download.status.isFinished || download.isPaused) continue
            if (download.status == TorrentStatus.CHECKING_FILES) {
                // A checking torrent is kept only while no counted download has been seen; any
                // later counted download overwrites it.
                if (checkingCount == 0) checkingModel = download
                hasChecking = true
            } else {
                if (download.totalSize > maxFileSize) {
                    maxFileSize = download.totalSize
                }
                checkingCount++
                totalProgress += download.percent
                // With several counted downloads this ends as the last one, but its name is used
                // only when exactly one is counted.
                checkingModel = download
            }
        }

        if (checkingCount > 0) {
            // The divisor is the number of counted downloads. Two active downloads at 50 and 30
            // plus one finished download give 80 / 2 = 40.
            progressValue = (totalProgress / checkingCount).toInt()
            // One download named X at 40 gives "40% (size) - X"; three give "40% (size) - 3 "
            // followed by the downloads string.
            val title = if (checkingCount == 1) checkingModel!!.name else checkingCount.toString() + " " + context.getString(R.string.dowloads_literal)
            progressMessage = (if (maxFileSize > 0) " (" + SizeFormatter.formatSize(maxFileSize, 3) + ")" else "") + " - " + title
            progressBuilder.append(progressValue)
            progressBuilder.append("%")
            progressBuilder.append(progressMessage)
        }
        else if (hasChecking) {
            // This branch runs only when no download was counted, so totalProgress is 0 and the
            // value is 0.
            progressValue = (totalProgress * 100).toInt()
            progressBuilder.append(checkingModel!!.name)
            progressBuilder.append(" - ")
            progressBuilder.append(context.getString(R.string.checking_literal))
        }
        else {
            // With nothing unfinished and unpaused, only the seeding string is shown, with value
            // 0.
            progressBuilder.append(context.getString(R.string.seeding))
        }

        progressMessage = progressBuilder.toString()
        return progressMessage to progressValue
    }

    /**
     * Re-adds saved entities one at a time, like createTorrents: each add's callback recurses on
     * the rest, and entries already in the list are skipped. A null list does nothing and leaves
     * the flag unchanged, while an empty list clears it.
     */
    private fun onListLoaded(value: List<DownloadInfoDatabaseEntity>?) {
            if (value != null) {
                setLoading(true)
                if (value.isEmpty()) {
                    setLoading(false)
                    return
                }
                val torrent = value.first()
                val url = torrent.createdTorrentUri
                if (isAlreadyAdded(url, torrent.destinationFolder)) {
                    onListLoaded(value.copyWithoutFirst())
                    return
                }
                session.addTorrent(context, torrent.destinationFolder, url, torrent.isSequential, torrent.isQueueFilesDownload, torrent.isScanned, torrent.files) {
                    it.resume()
                    // it.pause() is called only when the torrent's id is among
                    // the selection's ids.
                    if (isHashActive(it)) {
                        it.pause()
                    }
                    onListLoaded(value.copyWithoutFirst())
                }
        }
    }

    // Runs on the caller's thread, inside onTorrentDeleted's loading flag, so an update the session
    // sent before the removal is dropped instead of putting the download back in the list.
    private fun deleteDownloads(ids: List<Long>, deleteFiles: Boolean) {
        run {
                // The whole loop runs under the monitor. Removing from downloads inside it is
                // allowed because the loop walks the ids, not the list.
                forEachDownload(ids) {
                        // The download path itself is deleted only when files are to be deleted
                        // and it is not a storage path or not writable.
                        if (deleteFiles && (!isInStorageList(it.path, StorageUtils.getExternalStoragePaths(context)) || !StorageUtils.isWritableDirectoryPath(it.path))) {
                            val downloadFile = File(it.path)
                            if (downloadFile.exists()) {
                                downloadFile.delete()
                            }
                        }
                        // Resume data lives under aTorrent/files in the app's external files dir,
                        // named after the info hash, as the session writes it: "<torrentHandle>.resume".
                        val resumeFile = File(context.getExternalFilesDir(null).toString() + "/aTorrent/files", "${it.torrentHandle}.resume")
                        if (resumeFile.exists()) {
                            resumeFile.delete()
                        }
                        // Each deleted torrent leaves the session, the in-memory list and the
                        // database, in that order; it.deleteFiles runs in addition to the path
                        // check above.
                        session.removeTorrent(it)
                        downloads.remove(it)
                        databaseRepository.remove(it.toEntity())
                        if (deleteFiles) {
                            it.deleteFiles()
                        }
                    }
            // Keeps the caller waiting half a second while the loading flag is still set, so
            // updates arriving in that time are ignored as well.
            Thread.sleep(500)
        }
    }

    /**
     * The database read, the re-adds and the status pass start on one background job, in that
     * order; onStatusChanged then starts its own job.
     */
    private fun loadSavedDownloads() {
        disposables += runAsync {
            onListLoaded(databaseRepository.getEntities())
            onStatusChanged()
        }
    }

    /**
     * Saves the list and starts all downloads on a background job, then waits on the latch before
     * resetting the status holder, cancelling both notifications and disposing all jobs, so the
     * save job can finish before it is disposed.
     */
    fun shutdown() {
        val latch = TimedLatch()
        disposables += runAsync {
                databaseRepository.setEntities(synchronized(this@TorrentManager) { downloads.toDatabaseEntity() })
                resumeAllDownloads()
            latch.countDown()
        }
        latch.awaitInBackground()
        statusHolder.reset()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(78428)
        notificationManager.cancel(78429)
        disposables.dispose()
    }

    /**
     * While loading or enabled, it only shows the main notification. Otherwise it also shows or
     * cancels the schedule notification and publishes status, list and speeds before showing. Any
     * exception, including one from a notifier, is tracked and makes the result null.
     */
    fun updateNotification(): Notification? {
        try {
            if (isLoadingNow) {
                return notificationManager.getMainNotifier().showNotification(buildNotificationState())
            }
            if (isEnabled) {
                return notificationManager.getMainNotifier().showNotification(buildNotificationState())
            }
            if (statusHolder.isPausedBySchedule()) {
                notificationManager.getTorrentNotifier().showNotification()
            } else {
                notificationManager.cancel(78429)
            }
            torrentServiceStateManager.publishStatus(statusHolder)
            torrentServiceStateManager.publishDownloadInfos(downloads)
            torrentServiceStateManager.publishTransferredBytes(downloads.downloadSpeed(), downloads.uploadSpeed())
            return notificationManager.getMainNotifier().showNotification(buildNotificationState())
        } catch (e: Exception) {
            trackException(e)
            return null
        }
    }

    /**
     * Sends a non-fatal exception hit to the analytics tracker, described with the current
     * thread's name.
     */
    private fun trackException(e: Throwable) {
        App.defaultTracker.send(HitBuilders.ExceptionBuilder()
            .setDescription(StandardExceptionParser(App.appContext, null).getDescription(Thread.currentThread().name, e))
            .setFatal(false)
            .build())
    }

    /**
     * Synchronized although forEachDownload also locks; the monitor is reentrant, so callers that
     * already hold it do not block.
     */
    private fun resumeDownloads(itemsIds: List<Long>) {
        synchronized(this) {
            forEachDownload(itemsIds) {
                    session.startTorrent(it)
            }
        }
    }

    private fun pauseDownloads(itemsIds: List<Long>) {
        synchronized(this) {
            forEachDownload(itemsIds) {
                    session.stopTorrent(it)
            }
        }
    }

    /**
     * Starts every torrent regardless of the selection; onTorrentUpdated's autostart, onResumeAll
     * and shutdown rely on this.
     */
    private fun resumeAllDownloads() {
        synchronized(this) {
            for (item in downloads) {
                session.startTorrent(item)
            }
        }
    }

    private fun pauseAllDownloads() {
        synchronized(this) {
            for (item in downloads) {
                session.stopTorrent(item)
            }
        }
    }

    /**
     * Writes the same subject that isLoading returns and isLoadingNow reads.
     */
    private fun setLoading(value: Boolean) {
        isLoading().setValueIfChanged(value)
    }

    /**
     * Ids with no matching download are skipped. The callback runs under the monitor, so it may
     * change downloads.
     */
    private fun forEachDownload(itemsIds: List<Long>, callback: (DownloadInfo) -> Unit) {
        synchronized(this) {
            for (id in itemsIds) {
                downloads.getById(id)?.let(callback)
            }
        }
    }

    /**
     * Returns the stored entry under the monitor; onTorrentUpdated replaces entries with new
     * objects instead of editing them.
     */
    fun findDownload(id: Long): DownloadInfo? {
        synchronized(this) {
            return this.downloads.getById(id)
        }
    }

    override fun findTorrent(id: Long): DownloadInfo? = findDownload(id)
}
