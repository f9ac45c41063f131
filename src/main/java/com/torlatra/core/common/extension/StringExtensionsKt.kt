/*
 * String and Long helpers for prefix tests, HTML parsing, URL and path checks, file names, date
 * formatting, prefix replacement, cutting at the nth match and MD5 hex digests. Each one is a pure
 * transformation, apart from the path checks, which read the app's external files directory from a
 * Context.
 */
package com.torlatra.core.common.extension

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Patterns
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * True only when the first occurrence starts at index 0, e.g. "aab".has("ab") is false because
 * indexOf returns 1.
 */
inline fun String.has(substring: String) = indexOf(substring) == 0

inline fun String.beginContains(substring: String) = indexOf(substring, 0) == 0

/**
 * From API N it uses compact mode, and below that it falls back to the single-argument form.
 */
fun String.fromHtml(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
else Html.fromHtml(this)

fun String.isWebUrl() = Patterns.WEB_URL.matcher(this).matches()

/**
 * True unless the string starts with the torrent files folder under the app's external files
 * directory.
 */
fun String.isNotTheTorrentFilesPath(context: Context) = !has("${context.getExternalFilesDir(null)}/aTorrent/files")

fun String.isNotTheTempPath(context: Context) = !has("${context.getExternalFilesDir(null)}/temp")

fun toUri(uri: String): Uri = Uri.parse(uri)

/**
 * The last segment of a URL or path, without its query and without a .torrent ending.
 */
fun String.toFileName(): String = toUri(this).lastPathSegment.orEmpty().removeSuffix(".torrent")

/**
 * Uses the device's default locale and time zone, and reads the receiver as epoch milliseconds.
 */
@SuppressLint("SimpleDateFormat")
fun Long.formatDate(pattern: String = "dd.MM.yyyy"): String {
    return SimpleDateFormat(pattern).format(Date(this))
}

fun String.toSpannable(): Spannable = SpannableStringBuilder(this)

fun String.toEditable(): Editable = SpannableStringBuilder(this)

/**
 * With "a/b/c", "/" and "x", index 1 gives startIndex 2, so "a/" becomes "x" and the result is
 * "xb/c". Offset 0 keeps the delimiter, and a missing delimiter returns the string unchanged.
 */
fun String.replaceBeforeFirst(delimiter: String, replacement: String, offset: Int = 1): String {
    val index = indexOf(delimiter)
    val startIndex = index + offset
    return if (index != -1 && startIndex in 0..length) replaceRange(0, startIndex, replacement).toString() else this
}

/**
 * With "a/b/c", "/" and "x", the last index 3 gives startIndex 4, so the result is "xc".
 */
fun String.replaceBeforeLast(delimiter: String, replacement: String, offset: Int = 1): String {
    val index = lastIndexOf(delimiter)
    val startIndex = index + offset
    return if (index != -1 && startIndex in 0..length) replaceRange(0, startIndex, replacement).toString() else this
}

// Cuts the string before the [nth] occurrence of [query], or before the last one found if there are fewer.
fun String.substringToConcreteIndex(query: String, nth: Int): String {
    // With "a,b,c", "," and 2, matches at 1 and 3 stop the loop and the result is "a,b". With nth
    // 0 or no match, index stays -1 and the whole string comes back.
    var i = 0
    var index = -1
    while (i < nth) {
        val next = indexOf(query, index + 1)
        if (next == -1) break
        i++
        index = next
    }
    return if (index != -1) substring(0, index) else this
}

/**
 * Produces 32 lowercase hex characters, two for each digest byte. If MD5 is unavailable, it logs
 * the error and returns the input unchanged.
 */
fun String.toMd5(): String {
    return try {
        val md = MessageDigest.getInstance("MD5")
        md.update(this.toByteArray())
        val messageDigest = md.digest()
        val hexString = StringBuffer()
        for (aMessageDigest in messageDigest) {
            // The 0xFF mask maps a negative byte into 0..255, so -1 becomes "ff" and not
            // "ffffffff". The loop then pads single digits, e.g. 5 becomes "05".
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            while (h.length < 2) h = "0$h"
            hexString.append(h)
        }
        hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.logException()
        this
    }
}
