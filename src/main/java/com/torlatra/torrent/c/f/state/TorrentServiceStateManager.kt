/*
 * Pushes engine state to observers through the shared TorrentStateSubjects: download lists, byte
 * counters and a pause reason taken from the status manager. Publishing a download list also
 * installs an RxJava error handler that reports errors to Google Analytics as non-fatal.
 */
package com.torlatra.torrent.c.f.state

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.torlatra.torrent.App
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.data.torrent.status.base.TorrentStatusManager
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

class TorrentServiceStateManager {
    companion object {
        /**
         * Checks run in order and the first true one wins; a device that is both offline and
         * paused by battery gets NO_INTERNET_CONNECTION.
         */
        private fun mapStatus(statusManager: TorrentStatusManager): PauseReason = when {
            statusManager.isPausedByCellular() -> PauseReason.NO_WIFI_CONNECTION
            statusManager.isOffline() -> PauseReason.NO_INTERNET_CONNECTION
            statusManager.isPausedByPowerSave() -> PauseReason.NO_EXTERNAL_POWER
            statusManager.isPausedByBattery() -> PauseReason.PAUSED_BY_BATTERY
            statusManager.isPausedBySchedule() -> PauseReason.STOPPED_BY_SCHEDULER
            statusManager.isSelectAllPaused -> PauseReason.PAUSED_BY_USER
            else -> PauseReason.NO_NOTIFICATION
        }
    }

    private val TAG = TorrentServiceStateManager::class.java.simpleName

    val subjects = TorrentStateSubjects()

    /**
     * Published even while nobody observes the list, so a screen that subscribes later (the TV
     * list) gets the latest one: the engine publishes again only when a download changes.
     */
    fun publishDownloadInfos(downloadInfos: List<DownloadInfo>) {
        // The subject gets its own ArrayList, so later changes to the caller's list do not alter
        // the emitted one.
        val list = ArrayList<DownloadInfo>()
        list.addAll(downloadInfos)
        // setErrorHandler replaces RxJava's process-wide fallback handler, so this affects every
        // stream in the app, not only these subjects.
        RxJavaPlugins.setErrorHandler(ExceptionReporter)
        subjects.downloadInfos.onNext(list)
    }

    // Reports errors to Google Analytics as non-fatal exceptions.
    private object ExceptionReporter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            val tracker = App.defaultTracker
            val builder = HitBuilders.ExceptionBuilder()
            tracker.send(builder.setDescription(StandardExceptionParser(App.context, null).getDescription(Thread.currentThread().name, t)).setFatal(false).build())
        }
    }

    /**
     * Both counters go to PublishSubjects, so only the subscribers present at this moment receive
     * them.
     */
    fun publishTransferredBytes(downloaded: Long, uploaded: Long) {
        subjects.downloadedBytes.onNext(downloaded)
        subjects.uploadedBytes.onNext(uploaded)
    }

    fun publishStatus(statusManager: TorrentStatusManager) {
        subjects.statusEvents.onNext(mapStatus(statusManager))
    }
}
