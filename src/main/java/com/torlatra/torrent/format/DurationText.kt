/*
 * Formats a duration in its long form, returning "∞" when seconds is -1 or 0.
 */
package com.torlatra.torrent.format

import android.content.Context

fun formatDuration(context: Context, seconds: Long): String {

    if (seconds == -1L || seconds == 0L) {
        return "∞"
    }

    return DurationFormatter(context, seconds).format(false)
}
