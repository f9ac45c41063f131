/*
 * Shortcut properties for an AlertDialog's standard buttons, plus a shakeAnimate call on a
 * dialog's decor view that tolerates null.
 */
package com.torlatra.core.common.extension

import android.widget.Button
import androidx.appcompat.app.AlertDialog

val AlertDialog.positiveButton: Button get() = getButton(AlertDialog.BUTTON_POSITIVE)

val AlertDialog.neutralButton: Button get() = getButton(AlertDialog.BUTTON_NEUTRAL)

val AlertDialog.negativeButton: Button get() = getButton(AlertDialog.BUTTON_NEGATIVE)

/**
 * Returns null without animating when the dialog, its window or its decor view is null.
 */
fun hideDecorView(dialog: AlertDialog?): Unit? = dialog?.window?.decorView?.shakeAnimate()
