/*
 * Tints a progress bar's drawable with SRC_IN, mutating first so shared drawable state is left
 * unchanged.
 */
package com.torlatra.core.common.extension

import android.graphics.PorterDuff
import android.widget.ProgressBar

fun ProgressBar.setTint(color: Int) {
    progressDrawable = progressDrawable.mutate().apply {
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
