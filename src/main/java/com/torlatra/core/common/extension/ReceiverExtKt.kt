package com.torlatra.core.common.extension

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Wraps the callback in a BroadcastReceiver; registering it is left to the caller.
 */
fun createReceiver(onReceive: (Context, Intent) -> Unit): BroadcastReceiver =
    object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onReceive(context, intent)
    }
