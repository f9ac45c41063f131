/*
 * Turns a number of seconds into duration text with localized unit labels from string resources,
 * using at most two adjacent units. Under a minute it prints seconds, or "< 1" minute in short
 * form. Larger values step through minutes, hours, days, 30-day months and 12-month years. From an
 * hour up, the short flag has no effect.
 */
package com.torlatra.torrent.format

import android.content.Context
import com.torlatra.torrent.R

class DurationFormatter(context: Context, private val seconds: Long) {

    private val dayLabel = context.getString(R.string.day_literal)

    private val monthLabel = context.getString(R.string.month_literal)

    private val yearLabel = context.getString(R.string.year_literal)

    private val hourLabel = context.getString(R.string.hour_literal)

    private val minuteLabel = context.getString(R.string.minute_literal)

    private val secondLabel = context.getString(R.string.second_literal)

    /**
     * Pads single digits, so 5 becomes "05".
     */
    private fun twoDigits(number: Long) = when {
        number < 10 -> "0$number"
        else -> number.toString()
    }

    fun format(short: Boolean): String {
        return when {
            seconds < 60 -> when {
                short -> "< 1 $minuteLabel"
                else -> seconds.toString() + secondLabel
            }
            else -> {
                // Rounding is to the nearest minute, so 3599 seconds gives 60 minutes and lands in
                // the hours branch as 1 hour, 00 minutes. The long minute form instead uses
                // truncated seconds / 60 plus the leftover seconds.
                val minutes = Math.round(seconds.toDouble() / 60)

                when {
                    minutes < 60 -> when {
                        short -> minutes.toString() + minuteLabel
                        else -> twoDigits(seconds / 60) + minuteLabel + " " + twoDigits(seconds % 60) + secondLabel
                    }
                    else -> {
                        val hours = minutes / 60
                        when {
                            hours < 24 -> hours.toString() + hourLabel + " " + twoDigits(minutes % 60) + minuteLabel
                            else -> {
                                val days = hours / 24
                                when {
                                    // Example: 90000 seconds gives 1500 minutes, 25 hours and 1
                                    // day, printed as 1 with the day label, then 1 with the hour
                                    // label.
                                    days < 30 -> days.toString() + dayLabel + " " + hours % 24 + hourLabel
                                    else -> {
                                        val months = days / 30
                                        when {
                                            months < 12 -> months.toString() + monthLabel + " " + days % 30 + dayLabel
                                            else -> {
                                                val years = months / 12
                                                years.toString() + yearLabel + " " + months % 12 + monthLabel
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
