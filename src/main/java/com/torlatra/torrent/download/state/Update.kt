/*
 * Sealed set of update payloads, each carrying a duration, timestamp, number or timestamp with
 * flag, with Idle as the payload-free case.
 */
package com.torlatra.torrent.download.state

sealed class Update {
    class DurationUpdate(val duration: Long): Update()
    class TimestampUpdate(val timestamp: Long): Update()
    class IntUpdate(val value: Int): Update()
    class LongUpdate(val value: Long): Update()
    class TimedEnabledUpdate(val timestamp: Long ,val enabled: Boolean): Update()

    class TimedFlagUpdate(val timestamp: Long, val enabled: Boolean): Update()

    object Idle: Update()
}
