/*
 * Converts dp to pixels with the system density, read once when the file loads. toInt truncates,
 * so 3 dp at density 1.5 gives 4.
 */
package com.torlatra.core.common.extension

import android.content.res.Resources

private val density = Resources.getSystem().displayMetrics.density

fun Int.dpToPx() = (this * density).toInt()
