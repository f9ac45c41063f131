package com.torlatra.torrent.presentation.ui.screen.scheduler.mvi

/**
 * Each action carries the new value of one field of SchedulerState.
 */
sealed class SchedulerAction {
    class Enabled(val value: Boolean) : SchedulerAction()

    class StartTime(val value: Pair<Int, Int>) : SchedulerAction()

    class EndTime(val value: Pair<Int, Int>) : SchedulerAction()
}
