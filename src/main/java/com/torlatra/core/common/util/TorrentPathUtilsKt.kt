/*
 * Classifies a torrent source string by form: magnet link, network URL, file or content Uri, or a
 * path ending in .torrent. isTorrentSource accepts a string that matches any of these forms.
 */
package com.torlatra.core.common.util

import android.webkit.URLUtil

fun isFileOrContentPath(path: String): Boolean = URLUtil.isFileUrl(path) || URLUtil.isContentUrl(path)

fun isMagnetLink(path: String): Boolean = path.startsWith("magnet:")

fun isNetworkPath(path: String): Boolean = URLUtil.isNetworkUrl(path)

fun isTorrentFilePath(path: String) = path.endsWith(".torrent")

fun isTorrentSource(path: String) = with(path) {
    isTorrentFilePath(path) || isMagnetLink(path) || isNetworkPath(path) || isFileOrContentPath(path)
}
