/*
 * Inline wrappers that run a block and silently drop one kind of exception:
 * ActivityNotFoundException, InterruptedException or any Exception.
 */
package com.torlatra.core.common.extension

import android.content.ActivityNotFoundException

inline fun runIgnoringActivityNotFound(callback: () -> Unit) {
    try {
        callback()
    } catch (e: ActivityNotFoundException) {
    }
}

inline fun runIgnoringInterrupted(callback: () -> Unit) {
    try {
        callback()
    } catch (e: InterruptedException) {
    }
}

/**
 * Catches Exception, not Throwable, so Errors still propagate.
 */
inline fun runIgnoringException(callback: () -> Unit) {
    try {
        callback()
    } catch (e: Exception) {
    }
}
