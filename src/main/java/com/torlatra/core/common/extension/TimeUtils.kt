package com.torlatra.core.common.extension

import java.util.concurrent.TimeUnit

/**
 * Wall-clock time and the pause before the rate prompt may show again.
 */
object TimeUtils {

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Time that must pass after "not now" on the rate prompt before it is shown again: three days,
     * in milliseconds.
     */
    fun getRateWindow(): Long = TimeUnit.DAYS.toMillis(3)
}
