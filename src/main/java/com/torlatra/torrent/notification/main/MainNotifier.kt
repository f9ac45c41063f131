/*
 * Builds and posts the persistent main notice. showNotification passes the snapshot to a
 * MainNotificationState that this class owns. It then hands the resulting title, text, icon and
 * downloading flag to buildNotification, which fills one reused builder and marks the result as
 * ongoing. Each notice is posted under a fixed id, so every call replaces the previous one. The
 * built Notification is also returned to the caller. The tap action always launches the app's main
 * activity the way a launcher start would.
 */
package com.torlatra.torrent.notification.main

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.torlatra.torrent.AppActivity
import com.torlatra.torrent.R
import com.torlatra.torrent.notification.base.Notifier

class MainNotifier(context: Context) : Notifier(context) {
    private val notificationState = MainNotificationState(getContext())
    private val notificationBuilder = createBuilder()

    private fun buildNotification(
        title: String, text: String, @DrawableRes iconResId: Int, showProgress: Boolean, progress: Int)
    : Notification {
        // The state's text goes into the content title after the app name, and the state's title
        // becomes the content text. GROUP_ALERT_SUMMARY on a member that is not the summary means
        // updates play no sound and do not vibrate.
        notificationBuilder.setContentTitle("${getContext().getString(R.string.app_name)} - $text")
            .setSmallIcon(iconResId)
            .setWhen(0)
            .setVibrate(getVibratePattern())
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            .setGroup("ATORRENT_NOTIFICATIONS_CHANNEL")
            .setGroupSummary(false)
            .setContentIntent(createContentIntent())

        if (title.isNotEmpty()) {
            notificationBuilder.setContentText(title)
        }

        // Progress is drawn out of 100. With a max of 0 in the other branch, the bar is removed
        // rather than frozen.
        if (showProgress) {
            notificationBuilder.setProgress(100, progress, false)
        } else {
            notificationBuilder.setProgress(0, 0, false)
        }

        return notificationBuilder.build().also {
            // The ongoing flag is added after build, so the user cannot swipe the notice away.
            it.flags = it.flags or Notification.FLAG_ONGOING_EVENT
        }
    }

    private fun createContentIntent(): PendingIntent {
        val startMain = Intent(getContext(), AppActivity::class.java).apply {
            // Shaped like a launcher start, with RESET_TASK_IF_NEEDED, so a tap brings the app's
            // existing task forward instead of stacking another copy.
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            )
        }

        // Request code 0 and only FLAG_IMMUTABLE (required from Android 12), so later calls match
        // and reuse the same PendingIntent.
        return PendingIntent.getActivity(getContext(), 0, startMain, PendingIntent.FLAG_IMMUTABLE)
    }

    fun showNotification(notificationData: MainNotificationData): Notification {
        notificationState.update(notificationData)

        // The fixed id 78428 is widened to Long here and narrowed back by notify, so each update
        // replaces the same notice.
        return buildNotification(
            title = notificationState.title,
            text = notificationState.text,
            iconResId = notificationState.iconResId,
            showProgress = notificationState.isDownloading,
            progress = notificationData.summaryDownloadsProgress
        ).apply { notify(78428, this) }
    }
}
