/*
 * Extension functions on StorageItemOld that read total and free bytes for its path through
 * StorageStats, turn free bytes into gigabytes and percent, and build display text. freeSpannable
 * chains freeGb, freeString (which appends " GB" and trims the decimals) and styleUnitSpan. Each
 * call queries StorageStats again, and path!! throws if path is null.
 */
package com.torlatra.torrent.drawer

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import com.torlatra.core.common.util.StorageStats
import com.torlatra.torrent.filesystem.storage.StorageItemOld

private fun styleUnitSpan(text: String): SpannableString {
    return SpannableString(text).apply {
        // The span starts just after the first space, so "12.3 GB" enlarges and bolds "GB"; with
        // no space indexOf gives -1 and the span covers the whole text.
        val unitStart = text.indexOf(" ") + 1
        val unitEnd = text.length
        setSpan(
                AbsoluteSizeSpan(14, true),
                unitStart,
                unitEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSpan(
                StyleSpan(Typeface.BOLD),
                unitStart,
                unitEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

fun StorageItemOld.freeString() = freeGb().toString().plus(" GB").trimString()

// 1073741824 bytes in a gigabyte
private fun bytesToGb(bytes: Long): Double = bytes.toDouble() / 1073741824L

fun StorageItemOld.fullSpace(): Long = StorageStats.stats.totalSpace(path!!)

fun StorageItemOld.freeSpace(): Long = StorageStats.stats.freeSpace(path!!)

fun StorageItemOld.freeGb(): Double = bytesToGb(freeSpace())

/**
 * Example: 25 GB free of 100 GB gives 25.0; a zero total makes the double division yield NaN or
 * Infinity.
 */
fun StorageItemOld.freePercent(): Double = freeSpace().toDouble() / fullSpace().toDouble() * 100

// Keeps only one digit after the decimal point, up to the first space
private fun String.trimString(): String {
    var startDelimiter = 0
    var endDelimiter = 0
    for (index in indices) {
        val symbol = this[index]
        if(symbol == ' ') {
            endDelimiter = index
            break
        }
        if (symbol == '.')
            // Example: "12.3456 GB" has '.' at 2, so start is 4 and the space at 7 ends the range,
            // removing "456" to give "12.3 GB".
            startDelimiter = index + 2
    }
    return removeRange(startDelimiter, endDelimiter)
}

fun StorageItemOld.freeSpannable() = styleUnitSpan(freeString())
