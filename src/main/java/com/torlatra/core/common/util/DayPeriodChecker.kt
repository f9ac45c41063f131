/*
 * Checks whether a time of day falls inside a daily window given by start and end calendars. Only
 * hour and minute are compared, so dates are ignored. A window whose start is later than its end
 * is taken to cross midnight and is checked as two halves. It also builds calendars for a given
 * hour and minute on today or tomorrow. MIDNIGHT is set once, when the object is first used.
 */
package com.torlatra.core.common.util

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object DayPeriodChecker {
    private val MIDNIGHT = Calendar.getInstance()
    private val PRE_MIDNIGHT = Calendar.getInstance()

    init {
        resetToMidnight(MIDNIGHT)
        resetToMidnight(PRE_MIDNIGHT)
        // Stepping back one second makes PRE_MIDNIGHT read 23:59:59 of the previous day.
        PRE_MIDNIGHT.add(Calendar.SECOND, -1)
    }

    fun now(): Calendar = Calendar.getInstance()

    /**
     * With checkPast, today is kept unless that time has passed. At 14:00, asking for 09:30 gives
     * tomorrow 09:30, and asking for 18:00 gives today 18:00. Without checkPast the result is
     * always tomorrow. Milliseconds are left as they are now.
     */
    fun createTimeCalendar(hour: Int, minute: Int, checkPast: Boolean): Calendar {
        val calendar = GregorianCalendar.getInstance()

        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0

        if (checkPast) {
            if (isPast(calendar.time)) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        return calendar
    }

    fun isTimeBefore(hour: Int, minute: Int, otherHour: Int, otherMinute: Int): Boolean =
        hour < otherHour || (hour == otherHour && minute < otherMinute)

    /**
     * True when start's hour and minute are strictly earlier than source's.
     */
    fun isAfter(source: Calendar, start: Calendar): Boolean =
        isTimeBefore(start[Calendar.HOUR_OF_DAY], start[Calendar.MINUTE], source[Calendar.HOUR_OF_DAY], source[Calendar.MINUTE])

    fun isBefore(source: Calendar, end: Calendar): Boolean =
        isTimeBefore(source[Calendar.HOUR_OF_DAY], source[Calendar.MINUTE], end[Calendar.HOUR_OF_DAY], end[Calendar.MINUTE])

    fun isInWindow(source: Calendar, start: Calendar, end: Calendar): Boolean {
        // A period whose start lies after its end spans midnight, so both halves are checked.
        return if (isAfter(start, end))
            // For 22:00–06:00, 23:30 passes the first half and 03:00 passes the second half, while
            // 12:00 fails both. If start equals end, isWithin can never be true, so the window is
            // always closed.
            !isBefore(source, start) || isWithin(source, MIDNIGHT, end)
        else
            isWithin(source, start, end)
    }

    // The start minute belongs to the period, so the start alarm finds it open.
    fun isWithin(source: Calendar, start: Calendar, end: Calendar): Boolean = !isBefore(source, start) && isBefore(source, end)

    fun resetToMidnight(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    fun isPast(date: Date): Boolean = Date(System.currentTimeMillis()).after(date)
}
