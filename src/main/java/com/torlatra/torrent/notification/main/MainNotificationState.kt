/*
 * Turns a MainNotificationData snapshot into the title, text, icon and downloading flag that the
 * main notice shows. When incomplete downloads exist, update picks the first matching case in this
 * order: user pause, schedule pause, paused status, then active download. Otherwise it uses the
 * idle case. The rate text is built from the incoming and outgoing rates after converting them
 * with ByteSize at unit index 1. If neither rate comes out above zero, a fallback string is used
 * instead. The properties can be read from outside but only update sets them, so callers must call
 * update before reading them.
 */
package com.torlatra.torrent.notification.main

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.torlatra.torrent.R
import com.torlatra.torrent.format.ByteSize

class MainNotificationState(private val context: Context) {
    var title: String = ""
        private set
    var text: String = ""
        private set
    @DrawableRes var iconResId: Int = 0
        private set
    var isDownloading: Boolean = false
        private set

    /**
     * The incoming value is compared to the limit after conversion. A converted 800 with a limit
     * of 500 shows 500, and a limit of 0 means no cap, so 800 is shown.
     */
    private fun formatTransferRates(inBytes: Long, outBytes: Long, downloadLimit: Long): String {
        // A non-zero download limit caps the shown incoming rate
        val inKb = ByteSize.ofUnit(inBytes, 1).bytes.let {
            if (downloadLimit != 0L && downloadLimit < it) downloadLimit else it
        }
        val outKb = ByteSize.ofUnit(outBytes, 1).bytes

        return buildRatesText(inKb, outKb).toString()
    }

    /**
     * Each direction is appended only when it is above zero, and the unit and "/S" only if
     * something was appended. For example, in 12 and out 0 gives the down arrow, "12 ", the unit,
     * then "/S". Both 0 gives an empty string.
     */
    private fun buildRatesText(inKb: Long, outKb: Long): StringBuilder {
        val text = StringBuilder()
        if (inKb > 0) {
            text.append(context.getString(R.string.arrow_down))
            text.append(inKb)
            text.append(" ")
        }
        if (outKb > 0) {
            text.append(context.getString(R.string.arrow_up))
            text.append(outKb)
            text.append(" ")
        }
        if (text.isNotEmpty()) {
            text.append(ByteSize.unitAt(1))
            text.append("/S")
        }

        return text
    }

    /**
     * An empty rate text, meaning nothing is moving in either direction, is replaced by the given
     * string resource, so the notice text is never blank.
     */
    private fun formatStatus(inBytes: Long, outBytes: Long, downloadLimit: Long, @StringRes emptyTextResId: Int): String {
        val statusText = formatTransferRates(inBytes, outBytes, downloadLimit).let { statusText ->
            if (statusText.isEmpty()) context.getString(emptyTextResId) else statusText
        }

        return statusText
    }

    fun update(notificationData: MainNotificationData) {
        // Reset first because only the active-download branch sets it to true. Without the reset,
        // a true value from an earlier update would survive a later pause or idle state.
        isDownloading = false

        val inSpeedRate = notificationData.downloadSpeed
        val outSpeedRate = notificationData.uploadSpeed
        val downloadLimitRate = notificationData.downloadSpeedLimit

        when {
            // The pause and problem flags count only while some download is incomplete. With a
            // count of 0, the idle branch runs whatever the flags say.
            notificationData.incompleteDownloadsCount > 0 -> {
                when {
                    // Order decides ties. If the user pause and the schedule pause are both set,
                    // the user-pause title is shown.
                    notificationData.isPausedByUser -> {
                        title = context.getString(R.string.notify_paused_title)
                        text = context.getString(R.string.paused)
                        iconResId = R.drawable.status_paused
                    }
                    notificationData.isPausedBySchedule -> {
                        title = context.getString(R.string.notify_paused_title_schedule)
                        text = context.getString(R.string.paused)
                        iconResId = R.drawable.status_paused
                    }
                    notificationData.isStatusPaused -> {
                        title = context.getString(R.string.resolve_problem)
                        text = context.getString(R.string.theres_problem)
                        iconResId = R.drawable.status_warning
                    }
                    else -> {
                        // The title is the caller's summary string, which can be empty.
                        // MainNotifier sets content text only when the title is non-empty.
                        title = notificationData.summary
                        text = formatStatus(
                            inSpeedRate, outSpeedRate, downloadLimitRate, R.string.service_downloading
                        )
                        iconResId = R.drawable.status_downloading
                        isDownloading = true
                    }
                }
            }
            else -> {
                title = context.getString(R.string.service_idle)
                text = formatStatus(inSpeedRate, outSpeedRate, downloadLimitRate, R.string.idle)
                // While idle, any upload above zero shows the complete icon. Otherwise the empty
                // icon is shown.
                iconResId = if (outSpeedRate > 0L) R.drawable.status_complete else R.drawable.status_empty
            }
        }
    }
}
