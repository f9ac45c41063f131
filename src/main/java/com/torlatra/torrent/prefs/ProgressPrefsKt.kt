/*
 * Keeps per-download integer progress in a separate preferences file opened in multi-process mode,
 * scoped by download id through PreferenceHelper, and trims paths to their last segment.
 * getProgress and setProgress build the same "progress_<name>" key under the id's string, so
 * values round-trip.
 */
package com.torlatra.torrent.prefs

import android.content.Context
import android.content.SharedPreferences
import com.torlatra.torrent.App

fun getLastPathSegment(path: String): String {
    // Trailing empty segments are dropped before taking the last one
    val segments = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    // For "movies/a.mkv/" the split gives ["movies", "a.mkv", ""], the trailing "" is dropped, and
    // "a.mkv" is returned.
    return segments[segments.size - 1]
}

fun getCommonPreferences(): SharedPreferences {
    return App.appContext.getSharedPreferences("atorrent-common-prefs", Context.MODE_MULTI_PROCESS)
}

fun getProgress(name: String, downloadId: Long): Int {
    return PreferenceHelper.getScopedInt(getCommonPreferences(), downloadId.toString(), "progress_$name")
}

fun setProgress(name: String, downloadId: Long, value: Int) {
    val editor = getCommonPreferences().edit()
    PreferenceHelper.putScopedInt(editor, downloadId.toString(), "progress_$name", value)
    editor.apply()
}
