package com.torlatra.torrent.format

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * True when the extension maps to a video MIME type, e.g. "a/b.mkv" (video/x-matroska).
 */
val String.isVideoFile: Boolean
    get() {
        val extension = substringAfterLast('/').substringAfterLast('.', "").lowercase(Locale.ROOT)
        return extension.isNotEmpty() &&
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.startsWith("video/") == true
    }
