/*
 * One-shot gate: awaitInBackground blocks until countDown is called or timeoutSeconds pass, 10 by
 * default. After the first countDown every wait returns at once. The await result is dropped, so
 * callers cannot tell a timeout from a release.
 */
package com.torlatra.core.common.util

import com.torlatra.core.common.extension.runIgnoringInterrupted
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class TimedLatch(private val timeoutSeconds: Int = 10) {
    private val latch = CountDownLatch(1)

    fun awaitInBackground() {
        runIgnoringInterrupted {
            latch.await(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        }
    }

    fun countDown() {
        latch.countDown()
    }
}
