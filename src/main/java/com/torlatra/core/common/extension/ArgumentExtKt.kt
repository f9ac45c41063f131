/*
 * Lazy delegates that read fragment arguments or activity intent extras on first access; a null
 * bundle or intent then throws.
 */
package com.torlatra.core.common.extension

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * A missing key gives 0 here and false below, while the array and string readers throw.
 */
fun Fragment.argumentLong(key: String): Lazy<Long> = lazy { arguments?.getLong(key)!! }

fun Fragment.argumentBoolean(key: String): Lazy<Boolean> = lazy { arguments?.getBoolean(key)!! }

fun Fragment.argumentLongArray(key: String): Lazy<LongArray> = lazy { arguments?.getLongArray(key)!! }

fun Activity.argumentString(key: String): Lazy<String> = lazy { intent?.getStringExtra(key)!! }

fun Fragment.argumentString(key: String): Lazy<String> = lazy { arguments?.getString(key)!! }

inline fun Activity.argumentIsNotExist(key: String, callback: () -> Unit): Boolean? =
    if (intent?.extras?.containsKey(key) != true) {
        callback.invoke()
        true
    } else null
