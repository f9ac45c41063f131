package com.torlatra.core.common.extension

import android.content.ClipboardManager
import android.content.Context

/**
 * The text of the clipboard's first item, or null when the clipboard holds no text.
 */
fun Context.clipboardText(): String? {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = clipboard.primaryClip ?: return null
    if (clip.itemCount == 0) return null
    return clip.getItemAt(0).coerceToText(this)?.toString()?.takeIf { it.isNotEmpty() }
}
