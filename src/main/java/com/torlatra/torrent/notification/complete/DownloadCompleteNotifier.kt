/*
 * Posts a notice when a download finishes, if the user's preference allows it.
 * showDownloadComplete builds a tap action, fills the builder and posts the notice under the
 * download's own id. A single file opens a dedicated file screen, and any other count opens the
 * main activity with the path. The builder is created once per notifier and reused. Every setting
 * is written again on each call, so values from a previous download do not carry over. The sound
 * and vibration choices are read on each call, so preference changes apply to the next notice.
 */
package com.torlatra.torrent.notification.complete

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.torlatra.core.common.extension.toUri
import com.torlatra.torrent.AppActivity
import com.torlatra.torrent.R
import com.torlatra.torrent.prefs.download_complete_notification
import com.torlatra.torrent.prefs.download_complete_sound
import com.torlatra.torrent.prefs.download_complete_vibration
import com.torlatra.torrent.notification.base.Notifier
import com.torlatra.torrent.presentation.ui.screen.opensinglefile.OpenSingleFileActivity

class DownloadCompleteNotifier(context: Context): Notifier(context) {
    private val notificationBuilder = createBuilder()

    private fun createPendingIntent(data: DownloadCompleteNotificationData): PendingIntent {
        // Exactly one file opens the single-file screen. A count of zero or more than one falls
        // through to the main activity.
        val intent = if (data.filesCount == 1) {
            OpenSingleFileActivity.createIntent(getContext(), data.path)
        } else {
            // The path goes to the main activity twice: as the "existing_uri" extra and as the
            // intent's data URI.
            Intent(getContext(), AppActivity::class.java).apply {
                putExtra("existing_uri", data.path)
                this.data = toUri(data.path)
            }
        }

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_IMMUTABLE is required from
        // Android 12.
        return PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun showDownloadComplete(data: DownloadCompleteNotificationData) {
        // When completion notices are turned off, no PendingIntent is created and nothing is
        // posted.
        if (!download_complete_notification) return

        val pendingIntent = createPendingIntent(data)
        notificationBuilder.apply {
            setSmallIcon(R.drawable.status_complete_each)
            // Starts from lights only, so lights stay on even when sound and vibration are both
            // disabled.
            var defaults = Notification.DEFAULT_LIGHTS
            setTicker("${getContext().getString(R.string.downloadCompleteNotificationText)}: ${data.name}")
            // Auto-cancel removes the notice once the user taps it and the content intent fires.
            setAutoCancel(true)
            setContentTitle(getContext().getString(R.string.downloadCompleteNotificationText))
            setContentText(data.name)
            setContentIntent(pendingIntent)

            // Each enabled option is added to the mask; setDefaults replaces the whole mask once.
            if (download_complete_sound) {
                defaults = defaults or Notification.DEFAULT_SOUND
            }

            if (download_complete_vibration) {
                defaults = defaults or Notification.DEFAULT_VIBRATE
            }
            setDefaults(defaults)
        }

        // Uses the download's id, so a second completion with the same id replaces the earlier
        // notice instead of adding one.
        notify(data.id, notificationBuilder.build())
    }
}
