package com.torlatra.core.common.extension

import android.content.ClipboardManager
import android.content.Context

/**
 * The system clipboard, or null where the service is not available.
 */
fun Context.getClipboardManager(): ClipboardManager? =
    getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
