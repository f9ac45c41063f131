/*
 * Holds a byte count scaled into a binary unit from B to YB as a whole part, a unit index and a
 * remainder in thousandths, and renders it as text. The factory scales either until the whole part
 * is at most 10^precision or to a requested unit index. formatNumber then shows more decimals the
 * fewer whole digits there are, and format appends the unit label.
 */
package com.torlatra.torrent.format

import kotlin.math.pow

class ByteSize {

    private constructor(bytes: Long, precision: Int) {
        val base = 1024
        val multiplier = 1000
        val value: Long
        var fraction: Long = 0
        var unitIndex = 0
        val multiplication = 10.0.pow(precision.toDouble()).toLong()
        var power = bytes
        // Example: bytes 1536 with precision 3 gives a limit of 1000; one pass sets fraction 1500
        // - 1000 = 500, power 1 and unitIndex 1, meaning 1 KB and 500 thousandths. Only the last
        // division sets fraction, and scaling stops at YB.
        while (power > multiplication && unitIndex < UNITS.size - 1) {
            fraction = multiplier * power / base - multiplier * (power / base)
            power /= base
            unitIndex++
        }
        value = power
        this.value = value
        this.unitIndex = unitIndex
        this.fraction = fraction
    }

    private constructor(bytes: Long, unitIndex: Int, pow: Boolean) {
        val base = 1024
        val multiplier = 1000
        val value: Long
        var fraction: Long = 0
        var power = bytes
        var unitIndex2 = 0
        // An index outside 0..8 never matches, so scaling then runs to the last unit.
        while (unitIndex2 != unitIndex && unitIndex2 < UNITS.size - 1) {
            fraction = multiplier * power / base - multiplier * (power / base)
            power /= base
            unitIndex2++
        }
        value = power
        this.value = value
        this.unitIndex = unitIndex2
        this.fraction = fraction
    }

    private val value: Long

    val unitIndex: Int

    // Remainder in thousandths of the current unit
    private val fraction: Long

    /**
     * Returns the whole part in the current unit, not the raw byte count, clamped to 0 when
     * negative.
     */
    val bytes: Long
        get() = if (this.value < 0) 0 else this.value

    val unitLabel: String
        get() = UNITS[unitIndex]

    fun format(): String {
        if (this.value < 0) {
            return formatNumber()
        }

        return when(unitIndex) {
            // Unit 0 goes through toString, giving for example "512 B".
            0 -> toString()
            else -> formatNumber() + " " + unitLabel
        }
    }

    fun formatNumber(): String {
        if (this.value < 0) {
            return "0"
        }

        if (unitIndex == 0) {
            return bytes.toString()
        }

        val divider = 10
        var accuracy: Int = 2
        // accuracy starts at 2 and drops once per extra whole digit: value 1 keeps 2 decimals
        // ("1.50" for fraction 500), 12 keeps 1 ("12.3" for fraction 340), 123 keeps none, and
        // longer values go negative and hit the else branch.
        var itemsCount = this.value / divider

        while (itemsCount > 0) {
            itemsCount /= divider
            accuracy--
        }

        val result: String = when (accuracy) {
            0 -> this.value.toString()
            1 -> when {
                fraction > 99 -> this.value.toString() + "." + (fraction / 100).toString()
                else -> this.value.toString() + ".0"
            }
            2 -> when {
                fraction > 99 -> this.value.toString() + "." + (fraction / 10)
                fraction > 9 -> this.value.toString() + ".0" + (fraction / 10).toString()
                else -> this.value.toString() + ".00"
            }
            else -> this.value.toString()
        }

        return result
    }

    override fun toString(): String {
        return "$bytes $unitLabel"
    }

    companion object Factory {

        private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")

        fun unitAt(index: Int): String = UNITS[index]

        fun of(bytes: Long, precision: Int) = ByteSize(bytes, precision)

        fun ofUnit(bytes: Long, unitIndex: Int) = ByteSize(bytes, unitIndex, true)
    }

}
