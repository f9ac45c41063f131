/*
 * Holds one download-complete notifier, one scheduler notifier and one main notifier, all made
 * from the context given when this holder is built. Its getters return those same instances on
 * every call, so every caller shares them.
 */
package com.torlatra.torrent.notification.base

import android.content.Context
import com.torlatra.torrent.notification.complete.DownloadCompleteNotifier
import com.torlatra.torrent.notification.main.MainNotifier
import com.torlatra.torrent.notification.scheduler.SchedulerNotification

class AppNotifier(context: Context) : Notifier(context) {
    private val downloadCompleteNotifier = DownloadCompleteNotifier(context)
    /**
     * Exposed through getTorrentNotifier even though the field type is SchedulerNotification.
     */
    private val torrentNotifier = SchedulerNotification(context)
    private val mainNotifier = MainNotifier(context)

    fun getDownloadCompleteNotifier(): DownloadCompleteNotifier {
        return downloadCompleteNotifier
    }

    fun getMainNotifier(): MainNotifier {
        return mainNotifier
    }

    fun getTorrentNotifier(): SchedulerNotification {
        return torrentNotifier
    }
}
