/*
 * Routes libtorrent alerts from a lazily created SessionManager to hooks that subclasses
 * implement. A subclass calls startSession, which registers this object as a listener and starts
 * the session and its DHT. After that, alert() receives each alert, drops torrent alerts whose
 * handle is not valid, and calls the matching hook while holding a lock on this object. Five hooks
 * are abstract and four are open no-ops, so a subclass overrides only the piece, pause and DHT
 * events it needs.
 */
package com.torlatra.torrent.session

import com.frostwire.jlibtorrent.AlertListener
import com.frostwire.jlibtorrent.SessionManager
import com.frostwire.jlibtorrent.TorrentHandle
import com.frostwire.jlibtorrent.alerts.Alert
import com.frostwire.jlibtorrent.alerts.AlertType
import com.frostwire.jlibtorrent.alerts.TorrentAlert
import com.torlatra.core.common.extension.logMessage
import com.torlatra.core.common.extension.logThrowable
import com.torlatra.core.common.extension.runIgnoringException
import com.torlatra.torrent.c.f.mapping.hasValidTorrentHandle
import com.torlatra.torrent.c.f.mapping.isTorrentAlert

abstract class BaseTorrentSession(private val sessionOptions: TorrentSessionOptions) : AlertListener {

    protected abstract fun onTorrentAdded(torrentHandle: TorrentHandle)
    protected abstract fun onTorrentUpdated(torrentHandle: TorrentHandle)
    protected abstract fun onTorrentDeleted()
    protected abstract fun onMetadataReceived(torrentHandle: TorrentHandle)
    protected abstract fun onSaveResumeData(alert: Alert<*>?)
    protected open fun onPieceFinished(torrentHandle: TorrentHandle) {}
    protected open fun onTorrentPaused(torrentHandle: TorrentHandle) {}
    protected open fun onDhtBootstrap() {}
    protected open fun onDhtStats() {}

    /**
     * The SessionManager is built the first time session is read. Its logging flag comes from the
     * constructor's options, not from the options later passed to startSession.
     */
    private val sessionHolder = lazy {
        SessionManager(sessionOptions.enableLogging)
    }

    protected val session: SessionManager
        get() = sessionHolder.value

    protected fun startSession(options: TorrentSessionOptions) {
        // The listener is added before start, so this object is already registered when the
        // session begins posting alerts.
        session.addListener(this)
        session.start(options.sessionParams)
        session.startDht()
    }

    /**
     * Returning null sets no type filter, so every alert type reaches alert() and is sorted by the
     * when below.
     */
    final override fun types(): IntArray? = null

    /**
     * Synchronized so the hooks handle one alert at a time; because the block is inline, return
     * exits alert() directly.
     */
    final override fun alert(alert: Alert<*>?): Unit = synchronized(this) {
        try {
            if (alert == null) return
            val type = alert.type() ?: return

            if (alert.isTorrentAlert() && !alert.hasValidTorrentHandle()) return

            when (type) {
                AlertType.STATS -> {
                    val torrentHandle = (alert as TorrentAlert<*>).handle()
                    try {
                        // Failures from a stats update are swallowed without logging, whereas
                        // exceptions from the other hooks reach the outer catch.
                        onTorrentUpdated(torrentHandle)
                    } catch (ex: Exception) {
                    }
                }
                AlertType.ADD_TORRENT -> {
                    logMessage("TorrentSession: ADD_TORRENT")
                    val torrentHandle = (alert as TorrentAlert<*>).handle() ?: return
                    // Added runs before updated, so the subclass sees the torrent before its first
                    // update.
                    onTorrentAdded(torrentHandle)
                    onTorrentUpdated(torrentHandle)
                }
                AlertType.TORRENT_PAUSED -> {
                    logMessage("TorrentSession: TORRENT_PAUSED")
                    val torrentHandle = (alert as TorrentAlert<*>).handle()
                    onTorrentPaused(torrentHandle)
                    onTorrentUpdated(torrentHandle)
                }
                AlertType.TORRENT_RESUMED -> {
                    logMessage("TorrentSession: TORRENT_RESUMED")
                    val torrentHandle = (alert as TorrentAlert<*>).handle()
                    onTorrentUpdated(torrentHandle)
                }
                AlertType.TORRENT_DELETED -> {
                    logMessage("TorrentSession: TORRENT_DELETED")
                    onTorrentDeleted()
                }
                AlertType.METADATA_RECEIVED -> {
                    logMessage("TorrentSession: METADATA_RECEIVED")
                    val torrentHandle = (alert as TorrentAlert<*>).handle()
                    onMetadataReceived(torrentHandle)
                }
                AlertType.SAVE_RESUME_DATA -> {
                    runIgnoringException { onSaveResumeData(alert) }
                }
                AlertType.PIECE_FINISHED -> {
                    val torrentHandle = (alert as TorrentAlert<*>).handle()
                    onPieceFinished(torrentHandle)
                }
                AlertType.DHT_BOOTSTRAP -> {
                    onDhtBootstrap()
                }
                AlertType.DHT_STATS -> {
                    logMessage("TorrentSession: DHT_STATS")
                    onDhtStats()
                }
                else -> {

                }
            }
        } catch (ex: Throwable) {
            // Any Throwable from a hook ends up here and is logged, so nothing propagates back to
            // the caller of alert().
            ex.logThrowable()
        }
    }
}
