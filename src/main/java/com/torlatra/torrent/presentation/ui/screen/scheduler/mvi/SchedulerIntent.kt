package com.torlatra.torrent.presentation.ui.screen.scheduler.mvi

/**
 * Load reads the stored schedule; each Set intent changes one part of it.
 */
sealed class SchedulerIntent {
    object Load : SchedulerIntent()

    class SetStartTime(val value: Pair<Int, Int>) : SchedulerIntent()

    class SetEndTime(val value: Pair<Int, Int>) : SchedulerIntent()

    class SetEnabled(val value: Boolean) : SchedulerIntent()
}
