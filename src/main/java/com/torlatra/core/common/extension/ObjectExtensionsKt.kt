package com.torlatra.core.common.extension

//region General
/**
 * Runs specified callback fun if object is null value.
 * @param [callback] runs if object is null.
 * @return True if object param is null and callback was ran, or null in other case.
 */

fun Any?.runIfNull(callback: () -> Unit): Boolean? {
    if (this == null) {
        callback()
        // Returns true or null, never false.
        return true
    }

    return null
}

/**
 * true gives 1, false gives 0.
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
//endregion
