/*
 * Runs a callback repeatedly on a Handler's thread. start posts tick after initialDelay, and each
 * tick runs the callback and reposts itself after period. stop removes pending ticks. release also
 * drops the references, so a later start or stop throws on tick!!.
 */
package com.torlatra.core.common.util

import android.os.Handler

class RepeatingTask(
    private val initialDelay: Long,
    private val period: Long,
    private var handler: Handler?,
    private var callback: Runnable?
) {
    private var tick: Runnable? = object : Runnable {
        override fun run() {
            callback?.run()
            // Each repost happens after the callback returns, so runs are period plus the
            // callback's duration apart. With a period of 1000 ms and a 200 ms callback, runs
            // start about 1200 ms apart.
            handler?.postDelayed(this, period)
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one.
     */
    constructor(period: Long, runnable: Runnable) : this(0L, period, Handler(), runnable)

    fun start() {
        // Each start call adds another self-reposting chain. stop clears all of them, because
        // removeCallbacks matches every post of tick.
        handler?.postDelayed(tick!!, initialDelay)
    }

    fun stop() {
        handler?.removeCallbacks(tick!!)
    }

    fun release() {
        stop()
        handler = null
        callback = null
        tick = null
    }
}
