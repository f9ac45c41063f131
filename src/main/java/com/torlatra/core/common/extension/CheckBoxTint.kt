/*
 * Tints a CheckBox's button with the given colour when it is checked and gray otherwise.
 */
package com.torlatra.core.common.extension

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.CheckBox
import androidx.annotation.ColorInt
import androidx.core.widget.CompoundButtonCompat

fun CheckBox.setTint(@ColorInt color: Int) {
    // States are matched in order, so the empty state set must come last to act as the unchecked
    // fallback.
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    val colors = intArrayOf(color, Color.GRAY)
    CompoundButtonCompat.setButtonTintList(this, ColorStateList(states, colors))
}
