package com.torlatra.torrent.presentation.ui.screen.scheduler.mvi

/**
 * Times are (hour, minute) pairs. The defaults are ScheduleSettings' own: off, 23:00 to 10:00.
 */
data class SchedulerState(
    val enabled: Boolean = false,
    val startTime: Pair<Int, Int> = 23 to 0,
    val endTime: Pair<Int, Int> = 10 to 0
)
