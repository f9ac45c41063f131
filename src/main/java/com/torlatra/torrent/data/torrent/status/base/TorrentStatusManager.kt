/*
 * Folds several pause conditions into one answer to whether torrents should pause. The battery,
 * schedule and internet managers are given a callback that reports false, and the selection
 * manager is given one that reports true. shouldPause is true when any status condition holds or
 * select-all pause is on, and reset clears the base state before each child manager.
 */
package com.torlatra.torrent.data.torrent.status.base

import android.content.Context
import com.torlatra.torrent.data.torrent.status.BatteryStatusManager
import com.torlatra.torrent.data.torrent.status.DownloadSelectionManager
import com.torlatra.torrent.data.torrent.status.InternetStatusManager
import com.torlatra.torrent.data.torrent.status.ScheduleStatusManager

/**
 * Manager for combining all torrent status.
 */
class TorrentStatusManager(
    private val context: Context,
    onStatusChanged: (Boolean) -> Unit,
    allDownloadIds: () -> Collection<Long>
) : TorrentStatusBase() {

        /**
         * Only the selection manager receives this true-reporting callback; the other three
         * managers share onStatusOff.
         */
        private val onStatusOn = { onStatusChanged(true) }
        private val onStatusOff = { onStatusChanged(false) }
    /**
     * Resolved on each access, so every manager is built with the application context rather than
     * the context passed in.
     */
    private val appContext get() = context.applicationContext

    val batteryStatus = BatteryStatusManager(appContext, onStatusOff)
    val scheduleStatus = ScheduleStatusManager(appContext, onStatusOff)
    val internetStatus = InternetStatusManager(appContext, onStatusOff)
    val selectionStatus = DownloadSelectionManager(onStatusOn, allDownloadIds)


    /**
     * The base state is reset first, then the four managers in declaration order.
     */
    override fun reset() {
        super.reset()
        batteryStatus.reset()
        scheduleStatus.reset()
        internetStatus.reset()
        selectionStatus.reset()
    }

    val isSelectAllPaused: Boolean get() = selectionStatus.isSelectAllEnabled

    fun shouldPause(): Boolean = isPausedByStatus() || isSelectAllPaused

    fun isPausedByStatus(): Boolean = isPausedByCellular() || isPausedByPowerSave() || isPausedByBattery() || isPausedBySchedule()
    fun isPausedBySchedule(): Boolean = scheduleStatus.shouldPauseNow()
    fun isPausedByBattery(): Boolean = batteryStatus.isBatteryBelowThreshold
              /**
               * Not part of isPausedByStatus, so being offline alone never makes shouldPause
               * return true.
               */
              fun isOffline(): Boolean = !internetStatus.isNetworkConnected
    fun isPausedByPowerSave(): Boolean = batteryStatus.isPowerSaveNotCharging
    fun isPausedByCellular(): Boolean = internetStatus.isOffWifiWhileWifiOnly

}
