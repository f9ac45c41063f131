package com.torlatra.torrent.limits

import android.content.Context
import com.torlatra.core.common.extension.toast
import com.torlatra.torrent.R

/**
 * Returns [value] if it lies within [min]..[max]; otherwise shows a toast with the
 * violated limit and returns [current].
 */
fun Context.checkValue(value: Int, min: Int, max: Int, current: Int): Int {
    // Bounds are inclusive: with min 1, max 10 and current 5, value 0 returns 5 with a toast,
    // value 10 returns 10.
    if (value < min) {
        toast("${resources.getString(R.string.min_limited)} $min", 0)
        return current
    }

    if (value > max) {
        toast("${resources.getString(R.string.max_limited)} $max", 0)
        return current
    }

    return value
}
