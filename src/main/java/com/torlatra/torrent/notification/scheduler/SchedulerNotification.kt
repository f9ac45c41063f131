/*
 * Builds and posts an ongoing scheduler notification whose text shows the scheduler's start and
 * end times, which it reads from the shared SchedulerInteractor.factory instance.
 */
package com.torlatra.torrent.notification.scheduler

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.torlatra.torrent.R
import com.torlatra.torrent.notification.base.Notifier
import com.torlatra.torrent.presentation.state.SchedulerInteractor
import com.torlatra.torrent.presentation.ui.screen.scheduler.SchedulerContentFragment

class SchedulerNotification(context: Context) : Notifier(context) {
    /**
     * Created once per instance and then reused, so each showNotification call overwrites the
     * fields that the previous call set before it builds again.
     */
    private val notificationBuilder = createBuilder()

    fun showNotification() {
        val schedulerInteractor = SchedulerInteractor.factory

        // The with block puts SchedulerContentFragment's members in scope so stringTime() resolves
        // on both calendars, and the two results fill the placeholders of the format string.
        val timeText = with(SchedulerContentFragment) {
            getContext().getString(
                R.string.scheduler_notification_text,
                schedulerInteractor.startCalendar.stringTime(),
                schedulerInteractor.endCalendar.stringTime()
            )
        }

        notificationBuilder.apply {
            setSmallIcon(R.drawable.ic_atorrent_time)
            setContentText(timeText)
            setDefaults(Notification.DEFAULT_ALL)
            setVibrate(getVibratePattern())
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            setGroup("ATORRENT_NOTIFICATIONS_CHANNEL")
            setGroupSummary(false)
            setContentTitle(
                getContext().getString(R.string.app_name) + " - " + getContext().getString(
                    R.string.scheduler
                )
            )
            // Ongoing keeps the user from swiping the notification away.
            setOngoing(true)
        }

        val notification = notificationBuilder.build()

        notify(78429, notification)
    }
}
