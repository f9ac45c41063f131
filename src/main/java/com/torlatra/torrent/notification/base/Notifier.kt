/*
 * Base for the app's notifiers. It keeps the application context and the system
 * NotificationManager, gives subclasses builders that all use one fixed channel id, and posts or
 * cancels notices by id.
 */
package com.torlatra.torrent.notification.base

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

abstract class Notifier(context: Context) {
    companion object {
        /**
         * In an Android vibrate pattern the first value is the delay before vibrating, so a lone 0
         * has no on-periods and never vibrates.
         */
        private val vibratePattern = longArrayOf(0L)

        fun getVibratePattern() = vibratePattern
    }

    /**
     * Keeps the application context rather than the one passed in, so the notifier does not keep a
     * shorter-lived Activity alive.
     */
    private val context = context.applicationContext
    private val notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    protected fun getContext() = context

    protected fun createBuilder() = NotificationCompat.Builder(context, "ATORRENT_NOTIFICATIONS_CHANNEL")

    /**
     * Long ids are narrowed with toInt, which keeps the low 32 bits; for example 4294967297L is
     * posted as 1.
     */
    protected fun notify(id: Long, notification: Notification) = notificationManager.notify(id.toInt(), notification)

    fun cancel(id: Int) = notificationManager.cancel(id)
}
