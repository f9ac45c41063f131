package com.torlatra.torrent.format.util.path

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * Tells video files apart by their extension.
 */
object PathChecker {
    /**
     * True when the extension after the last dot maps to a video MIME type: "a/b.MKV" gives
     * true, "a/b.txt" and "a/b" give false.
     */
    fun check(path: String): Boolean {
        val extension = path.substringAfterLast('.', "").toLowerCase(Locale.US)
        if (extension.isEmpty()) return false
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: return false
        return mimeType.startsWith("video/")
    }
}
