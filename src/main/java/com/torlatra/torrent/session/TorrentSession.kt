/*
 * Wraps a jlibtorrent session so the app can add torrents from web URLs, magnet links, content or
 * file URIs and local .torrent paths, and then control them through DownloadInfo objects. Most
 * public actions look up the handle by downloadInfo.torrentHandle and change either the engine or
 * that handle's TItem. Many then call onTorrentUpdated, which requests resume data and sends a
 * freshly built DownloadInfo to the engine. A TItem exists only after addTorrent's ADD_TORRENT
 * listener has run. Resume data is saved per info hash by onSaveResumeData and read back by
 * loadTorrentFromPath.
 */
package com.torlatra.torrent.session

import android.content.Context
import android.util.Log
import com.frostwire.jlibtorrent.AnnounceEntry
import com.frostwire.jlibtorrent.Priority
import com.frostwire.jlibtorrent.TorrentFlags
import com.frostwire.jlibtorrent.TorrentHandle
import com.frostwire.jlibtorrent.TorrentInfo
import com.frostwire.jlibtorrent.TorrentStats
import com.frostwire.jlibtorrent.Vectors
import com.frostwire.jlibtorrent.alerts.Alert
import com.frostwire.jlibtorrent.alerts.AlertType
import com.frostwire.jlibtorrent.alerts.SaveResumeDataAlert
import com.frostwire.jlibtorrent.alerts.TorrentAlert
import com.frostwire.jlibtorrent.swig.add_torrent_params
import com.frostwire.jlibtorrent.swig.save_resume_data_alert
import com.torlatra.core.common.extension.readBytes
import com.torlatra.core.common.extension.takeLastInPlace
import com.torlatra.core.common.extension.toUri
import com.torlatra.core.common.util.isFileOrContentPath
import com.torlatra.core.common.util.isMagnetLink
import com.torlatra.core.common.util.isNetworkPath
import com.torlatra.core.common.util.isTorrentFilePath
import com.torlatra.core.common.util.isTorrentSource
import com.torlatra.torrent.App
import com.torlatra.torrent.c.f.mapping.addListener
import com.torlatra.torrent.c.f.mapping.id
import com.torlatra.torrent.c.f.mapping.isPaused
import com.torlatra.torrent.c.f.mapping.removeTorrent
import com.torlatra.torrent.c.f.mapping.toDownloadFiles
import com.torlatra.torrent.c.f.mapping.toPeers
import com.torlatra.torrent.c.f.mapping.toTorrentStatus
import com.torlatra.torrent.c.f.mapping.toTrackerUris
import com.torlatra.torrent.download.model.DownloadFile
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity
import com.torlatra.torrent.dialog.TorrentStatus
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.net.URLDecoder
import java.util.Date

/**
 * With a null engine, onTorrentUpdated still requests resume data, but no DownloadInfo or finish
 * signal is passed on. The options become the starting settings.
 */
class TorrentSession(private val engine: AlertHandler? = null, options: TorrentSessionOptions = TorrentSessionOptions()) : BaseTorrentSession(options) {

    /**
     * Per-torrent state kept beside the engine handle, stored in items under the handle's
     * id and created when the ADD_TORRENT alert arrives in addTorrent.
     */
    data class TItem(
        val createdTorrentUri: String,
        var isSequential: Boolean,
        var isQueueDownload: Boolean,
        val downloadSpeeds: MutableList<Long> = mutableListOf(),
        val uploadSpeeds: MutableList<Long> = mutableListOf(),
        val files: MutableList<TFile>,
        var isScanned: Boolean = false
    )

    /**
     * Holds per-file user flags copied from database entities or DownloadFile models. When files
     * are selected or toggled, localPath is matched as a substring of the caller's paths.
     */
    data class TFile(val localPath: String, var isSelected: Boolean, var isDeleted: Boolean, val isViewed: Boolean)

    /**
     * Keyed by the engine handle's id. Only addTorrent's ADD_TORRENT listener writes to it.
     */
    private val items: MutableMap<Long, TItem> = mutableMapOf()
    /**
     * Starts as the constructor options and is replaced by updateSettings. addTorrent passes it to
     * startSession when the session is not running.
     */
    private var settings: TorrentSessionOptions = options


    private fun TorrentHandle.findItem() = items[id]
    /**
     * True when this torrent or the whole session is paused; buildDownloadInfo then reports zero
     * rates.
     */
    private fun TorrentHandle.isSuspended() = isPaused || isSessionSuspended()
    private fun isSessionSuspended() = session.isPaused()
    private fun isSessionStarted() = session.isRunning()

    /**
     * Sets or clears the engine's sequential flag from the stored item and does nothing without
     * one. It runs on add, on metadata arrival and from setSequentialDownload.
     */
    private fun TorrentHandle.applySequentialMode() {
        findItem()?.run {
            if (isSequential) setFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
            else unsetFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
        }
    }

    private fun TorrentHandle.buildDownloadInfo(item: TItem): DownloadInfo {
        // Each call replaces RxJava's single global error handler, so whichever of these methods
        // ran last picks the reporter for later undeliverable errors.
        RxJavaPlugins.setErrorHandler(ExceptionReporterSeven.instance)
        val status = status(true)
        val hash = infoHash()
        TorrentStats(hash, 1)
        val state = status.state()
        val peers = peerInfo()
        val torrentInfo = torrentFile()

        val isSuspended = isSuspended()

        // Seconds since the epoch, or 0 when there is no metadata yet. It is multiplied by 1000
        // below because Date takes milliseconds, so 1000 seconds becomes 1,000,000 ms.
        val creationDate = torrentInfo?.creationDate() ?: 0L

        val files = torrentInfo?.files()
        val totalBytes = status.total()
        val totalWantedBytes = status.totalWanted()
        // The current download rate in bytes per second rather than a running total, and 0 while
        // suspended; the upload value works the same way.
        val totalDownloadedBytes = if (isSuspended) 0L else status.downloadRate().toLong()
        val totalUploadedBytes = if (isSuspended) 0L else status.uploadRate().toLong()

        // Each call trims the stored history with takeLastInPlace(60) and then appends the newest
        // rate. DownloadInfo receives these same list objects.
        item.downloadSpeeds.run {
            takeLastInPlace(60)
            add(totalDownloadedBytes)
        }
        item.uploadSpeeds.run {
            takeLastInPlace(60)
            add(totalUploadedBytes)
        }

        status.totalDone()

        // Empty until metadata arrives, as with a fresh magnet link. Otherwise the engine's files
        // are combined with the stored TFile flags and the queue mode.
        val downloadFiles = files?.toDownloadFiles(this, item.files, item.isQueueDownload) ?: listOf()

        // Zero wanted bytes overrides any engine state with CREATING_TORRENT. Otherwise the state
        // is mapped using the handle's validity and suspension.
        val torrentStatus = if (totalWantedBytes == 0L) TorrentStatus.CREATING_TORRENT else state.toTorrentStatus(isValid(), isSuspended)

        // Any downloading status clears isScanned, so seedingEnabled stays false until markScanned
        // sets it again.
        if (torrentStatus.isDownloading) {
            item.isScanned = false
        }

        // uploadedBytes is filled from status.total(), isActive from the sequential flag,
        // isNotified from the queue flag, pieceCount from numSeeds and maxConnections from
        // numPeers. torrentHandle holds the info hash that the other methods pass to session.find.
        return DownloadInfo(
            name = name(),
            destinationFolder = savePath(),
            date = Date(creationDate * 1000).toString(),
            status = torrentStatus,
            seedingEnabled = item.isScanned,
            createdTorrentUri = item.createdTorrentUri,
            uploadedBytes = totalBytes,
            totalSize = totalWantedBytes,
            downloadSpeed = totalDownloadedBytes,
            uploadSpeed = totalUploadedBytes,
            isActive = item.isSequential,
            isNotified = item.isQueueDownload,
            pieceCount = status.numSeeds(),
            maxConnections = status.numPeers(),
            comment = torrentInfo?.comment() ?: "",
            files = downloadFiles,
            trackersUri = trackers().toTrackerUris(),
            peers = peers.toPeers(),
            downloadSpeeds = item.downloadSpeeds,
            uploadSpeeds = item.uploadSpeeds,
            torrentHandle = hash,
            distributedCopies = status.distributedCopies()
        )
    }

    /**
     * Changes only the stored flag, which appears as seedingEnabled in the next built
     * DownloadInfo.
     */
    fun markScanned(downloadInfo: DownloadInfo) {
        session.find(downloadInfo.torrentHandle)?.findItem()?.run { isScanned = true }
    }

    /**
     * Makes the engine recheck the torrent's data on disk; no update is pushed.
     */
    fun flushResumeData(downloadInfo: DownloadInfo) {
        session.find(downloadInfo.torrentHandle)?.forceRecheck()
    }

    /**
     * Returns early without an update when metadata is missing. Otherwise the new priorities are
     * reported through onTorrentUpdated.
     */
    fun selectAllFiles(downloadInfo: DownloadInfo) {
        session.find(downloadInfo.torrentHandle)?.run {
            val torrentInfo = torrentFile() ?: return
            val files = torrentInfo.files() ?: return
            // Passes Priority.NORMAL for every index below files.numFiles().
            for (i in 0 until files.numFiles()) {
                filePriority(i, Priority.NORMAL)
            }
            onTorrentUpdated(this)
        }
    }

    /**
     * The resume data requested after resume() is written to disk by onSaveResumeData when its
     * alert arrives.
     */
    fun startTorrent(downloadInfo: DownloadInfo) {
        RxJavaPlugins.setErrorHandler(ExceptionReporterFive.instance)
        session.find(downloadInfo.torrentHandle)?.run {
            resume()
            saveResumeData()
        }
    }

    /**
     * Pauses the handle and then requests resume data, as startTorrent does.
     */
    fun stopTorrent(downloadInfo: DownloadInfo) {
        RxJavaPlugins.setErrorHandler(ExceptionReporterSix.instance)
        session.find(downloadInfo.torrentHandle)?.run {
            pause()
            saveResumeData()
        }
    }


    /**
     * Changes only the stored TFile flags, not engine priorities, and then pushes an update built
     * from them.
     */
    fun setAllFilesSelected(downloadInfo: DownloadInfo, isSelected: Boolean) {
        session.find(downloadInfo.torrentHandle)?.run {
            findItem()?.run {
                files.forEach { it.isSelected = isSelected }
            }
            onTorrentUpdated(this)
        }
    }

    /**
     * A file matches when its localPath occurs inside any of the given paths, so one short
     * localPath can match several paths. An empty filePaths list changes nothing.
     */
    fun setFilesSelectedByPath(downloadInfo: DownloadInfo, filePaths: List<String>, isSelected: Boolean) {
        session.find(downloadInfo.torrentHandle)?.run {
            findItem()?.run {
                files.filter { file -> filePaths.any { file.localPath in it } }.forEach { it.isSelected = isSelected }
            }
            onTorrentUpdated(this)
            saveResumeData()
        }
    }

    /**
     * Only the first file whose localPath occurs in fileUri flips. For example, isDeleted false
     * becomes true and isSelected becomes false, and a second call restores both. If nothing
     * matches, there is no recheck and no update.
     */
    fun toggleFileSelected(downloadInfo: DownloadInfo, fileUri: String) {
        session.find(downloadInfo.torrentHandle)?.let { handle ->
            handle.findItem()?.run {
                files.find { file -> file.localPath in fileUri }?.run {
                    isDeleted = !isDeleted
                    isSelected = !isDeleted
                    handle.forceRecheck()
                    onTorrentUpdated(handle)
                }
            }
        }
    }

    /**
     * The callback receives the current options, and its result becomes the stored settings.
     * applyOptions writes these into the pack from session.settings(), and that pack is then
     * applied to the session.
     */
    fun updateSettings(callback: (TorrentSessionOptions) -> TorrentSessionOptions) {
        settings = callback(settings)
        session.settings().run {
            applyOptions(settings)
            session.applySettings(this)
        }
    }

    fun setQueueDownload(downloadInfo: DownloadInfo, isQueueDownload: Boolean) {
        session.find(downloadInfo.torrentHandle)?.findItem()?.run { this.isQueueDownload = isQueueDownload }
    }

    /**
     * Unlike the queue flag, this reaches the engine at once through applySequentialMode, but no
     * update is pushed.
     */
    fun setSequentialDownload(downloadInfo: DownloadInfo, isSequential: Boolean) {
        session.find(downloadInfo.torrentHandle)?.let { handle ->
            handle.findItem()?.run {
                this.isSequential = isSequential
                handle.applySequentialMode()
            }
        }
    }

    /**
     * Alert override methods
     * */
    override fun onMetadataReceived(torrentHandle: TorrentHandle) {
        // Reapplies the stored sequential flag once metadata arrives.
        RxJavaPlugins.setErrorHandler(ExceptionReporterThree.instance)
        torrentHandle.applySequentialMode()
    }

    /**
     * Writes the alert's resume data to <infoHash>.resume in the app's external files folder, the
     * same file loadTorrentFromPath hands back to the engine.
     */
    override fun onSaveResumeData(alert: Alert<*>?) {
        try {
            // Both casts throw for any other alert type. The catch below logs and drops such
            // failures, as it does write errors.
            val torrentHandle = (alert as TorrentAlert<*>).handle()
            val saveResumeDataAlert = alert as SaveResumeDataAlert
            val infoHash = torrentHandle.infoHash()
            val resumeDir = File("${App.context.getExternalFilesDir(null)}/aTorrent/files")
            if (!resumeDir.exists()) {
                resumeDir.mkdirs()
            }
            val resumeFile = File(resumeDir, "$infoHash.resume")
            // Converts the alert's add_torrent_params to resume data, bencodes it and copies the
            // byte vector into a Java array.
            val torrentParams = add_torrent_params.write_resume_data((saveResumeDataAlert.swig() as save_resume_data_alert).params)
            val fileData = Vectors.byte_vector2bytes(torrentParams.bencode())
            FileOutputStream(resumeFile).use {
                it.write(fileData)
            }
        } catch (e: Exception) {
            Log.e("SaveResumeDataAlert", e.message.toString())
        }
    }

    /**
     * Skips handles without an item. Otherwise it requests resume data and sends the engine a
     * freshly built DownloadInfo.
     */
    override fun onTorrentUpdated(torrentHandle: TorrentHandle) {
        RxJavaPlugins.setErrorHandler(ExceptionReporterFour.instance)
        torrentHandle.run {
            findItem()?.run {
                saveResumeData()
                engine?.onTorrentUpdated(buildDownloadInfo(this))
            }
        }
    }

    override fun onTorrentAdded(torrentHandle: TorrentHandle) = torrentHandle.applySequentialMode()

    override fun onTorrentDeleted() = engine?.onFinished() ?: Unit

    fun addTracker(downloadInfo: DownloadInfo, trackerUri: String) {
        session.find(downloadInfo.torrentHandle)?.run {
            val entry = AnnounceEntry(trackerUri)
            addTracker(entry)
            onTorrentUpdated(this)
            saveResumeData()
        }
    }

    /**
     * Moves the torrent's data to newPath through the engine; no update is pushed.
     */
    fun setSavePath(downloadInfo: DownloadInfo, newPath: String) {
        RxJavaPlugins.setErrorHandler(ExceptionReporterOne.instance)
        session.find(downloadInfo.torrentHandle)?.moveStorage(newPath)
    }

    /**
     * Returns quietly for paths that isTorrentSource rejects, and starts the session if it is not
     * running. onCreated runs from the listener after the item is stored and sequential mode is
     * applied.
     */
    fun addTorrent(
        context: Context, destinationFolder: String, path: String,
        isSequential: Boolean = false, isQueueDownload: Boolean = false,
        isScanned: Boolean = false,
        databaseFiles: List<DownloadFileDatabaseEntity> = listOf(),
        downloadFiles: List<DownloadFile> = listOf(),
        onCreated: (torrentHandle: TorrentHandle) -> Unit = EmptyTorrentHandleCallback.instance) {
        if (!isTorrentSource(path)) return
        val downloadDir = File(destinationFolder)
        if (!isSessionStarted()) startSession(settings)
        RxJavaPlugins.setErrorHandler(ExceptionReporterTwo.instance)
        // Registered before the torrent is handed to the session so the ADD_TORRENT alert is not
        // missed. The listener removes itself on the first such alert; a failed add removes it at once.
        val listener = session.addListener(AlertType.ADD_TORRENT) { ls, _, al ->
            session.removeListener(ls)
            val torrentHandle = (al as TorrentAlert<*>).handle()
            // Database entities are used whenever any are given; otherwise DownloadFile models are
            // converted. With neither, the item starts with no files.
            val files = if (databaseFiles.isNotEmpty())
                databaseFiles.fromDatabaseFiles() else
                downloadFiles.fromDownloadFiles()
            items[torrentHandle.id] = TItem(path, isSequential, isQueueDownload, files = files.toMutableList(), isScanned = isScanned)
            torrentHandle.applySequentialMode()
            onCreated(torrentHandle)
        }
        // Sources are tried in this order and only the first matching kind is used. A path that
        // matches none adds nothing.
        try {
            if (isNetworkPath(path)) {
                downloadTorrentFile(downloadDir, URL(path))
            } else if (isMagnetLink(path)) {
                saveMagnetLink(downloadDir, path)
            } else if (isFileOrContentPath(path)) {
                saveTorrentFromUri(context, downloadDir, path)
            } else if (isTorrentFilePath(path)) {
                loadTorrentFromPath(downloadDir, path)
            }
        } catch (e: Exception) {
            // A malformed URL, an HTTP error or a missing file drops the listener before the
            // exception reaches the caller.
            session.removeListener(listener)
            throw e
        }
    }

    /**
     * A null resolver, stream or byte result adds nothing and throws nothing.
     */
    @Throws(FileNotFoundException::class)
    private fun saveTorrentFromUri(context: Context, downloadDir: File, torrentPath: String) {
        val contentResolver = context.contentResolver
        contentResolver?.let {
            val inputStream = it.openInputStream(toUri(torrentPath))
            inputStream?.use { stream ->
                stream.readBytes()?.let { byteArray ->
                    session.download(TorrentInfo.bdecode(byteArray), downloadDir)
                }
            }
        }
    }

    /**
     * Decodes percent escapes as UTF-8 before the engine sees the link, so %3A becomes a colon.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun saveMagnetLink(downloadDir: File, magnetLink: String) {
        session.download(URLDecoder.decode(magnetLink, "utf-8"), downloadDir)
    }

    /**
     * Follows redirects and reads the whole body into memory before decoding it as a torrent.
     */
    @Throws(ProtocolException::class)
    private fun downloadTorrentFile(downloadDir: File, url: URL) {
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.requestMethod = "GET"
        urlConnection.instanceFollowRedirects = true
        urlConnection.connect()
        // A non-200 code is only logged. For codes of 400 or more, reading inputStream then throws
        // an IOException, which addTorrent passes on.
        if (urlConnection.responseCode != HttpURLConnection.HTTP_OK) {
            Log.w(TAG, "Unexpected response code returned from server: " + urlConnection.responseCode)
        }
        val inputStream = urlConnection.inputStream
        val content = inputStream.use { it.readBytes() }
        session.download(TorrentInfo.bdecode(content), downloadDir)
    }

    /**
     * Reads a local .torrent file and passes the <infoHash>.resume file from onSaveResumeData,
     * with null priorities and peers.
     */
    private fun loadTorrentFromPath(downloadDir: File, torrentPath: String) {
        val torrentInfo = TorrentInfo(File(torrentPath))
        val resumeDir = File("${App.context.getExternalFilesDir(null)}/aTorrent/files", "${torrentInfo.infoHash()}.resume")
        session.download(torrentInfo, downloadDir, resumeDir, null, null)
    }

    fun removeTorrentHandle(torrentHandle: TorrentHandle) {
        session.removeTorrent(torrentHandle)
    }

    fun removeTorrent(downloadInfo: DownloadInfo) {
        session.find(downloadInfo.torrentHandle)?.run { removeTorrentHandle(this) }
    }

    companion object {
        private const val TAG = "TorrentSession"
        private fun fromDatabaseFile(entity: DownloadFileDatabaseEntity) = TFile(entity.localPath, entity.isSelected, entity.isDeleted, entity.isViewed)
        private fun List<DownloadFileDatabaseEntity>.fromDatabaseFiles() = map { fromDatabaseFile(it) }

        /**
         * DownloadFile models contribute localPathWithoutTorrentName, where database entities
         * contribute localPath.
         */
        private fun fromDownloadFile(file: DownloadFile) = TFile(file.localPathWithoutTorrentName, file.isSelected, file.isDeleted, file.isViewed)
        private fun List<DownloadFile>.fromDownloadFiles() = map { fromDownloadFile(it) }
    }
}
