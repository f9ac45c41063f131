package com.torlatra.torrent.presentation.state

import com.torlatra.torrent.data.torrent.status.ScheduleStatusManager
import com.torlatra.torrent.presentation.ui.screen.scheduler.SchedulerContentFragment
import com.torlatra.torrent.source.prefs.shPrefIsSchedule
import com.torlatra.torrent.source.prefs.shPrefScheduleEndHour
import com.torlatra.torrent.source.prefs.shPrefScheduleEndMinute
import com.torlatra.torrent.source.prefs.shPrefScheduleStartHour
import com.torlatra.torrent.source.prefs.shPrefScheduleStartMinute
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Calendar

class SchedulerInteractor(private val repository: TorrentStateListener) {

    companion object factory {

        /**
         * Both getters build a new Calendar from the stored prefs on every read.
         */
        val startCalendar: Calendar
            get() = SchedulerContentFragment.createCalendar(
                shPrefScheduleEndHour,
                shPrefScheduleEndMinute
            )

        val endCalendar: Calendar
            get() = SchedulerContentFragment.createCalendar(
                shPrefScheduleStartHour,
                shPrefScheduleStartMinute
            )
    }

    private fun saveStartTime(hour: Int, min: Int) {
        shPrefScheduleEndHour = hour
        shPrefScheduleEndMinute = min

        ScheduleStatusManager.scheduler.run {
            // The request code differs from the one in saveEndTime, so the two repeating alarms
            // stay separate.
            scheduleAlarm(
                hour,
                min,
                1, // alarm request code
                repeat = true,
                `package` = stopAction
            )
        }
        repository.onLoad()
    }

    private fun saveEndTime(hour: Int, min: Int) {
        shPrefScheduleStartHour = hour
        shPrefScheduleStartMinute = min

        ScheduleStatusManager.scheduler.run {
            scheduleAlarm(
                hour,
                min,
                0, // alarm request code
                repeat = true,
                `package` = startAction
            )
        }
        repository.onLoad()
    }

    /**
     * fromCallable reads the prefs at subscription, not at creation, so each subscriber gets the
     * current values.
     */
    fun observeEndTime(): Observable<Pair<Int, Int>> =
        Observable.fromCallable { shPrefScheduleEndHour to shPrefScheduleEndMinute }

    fun observeIsScheduled(): Observable<Boolean> =
        Observable.fromCallable { shPrefIsSchedule }

    fun observeStartTime(): Observable<Pair<Int, Int>> =
        Observable.fromCallable { shPrefScheduleStartHour to shPrefScheduleStartMinute }

    fun setStartTime(time: Pair<Int, Int>): Completable =
        Completable.fromAction { saveStartTime(time.first, time.second) }

    /**
     * Re-saves the stored times only to register both alarms again; the pref values come back
     * unchanged, and onLoad runs once per save.
     */
    fun setScheduleEnabled(isEnabled: Boolean): Completable = Completable.fromAction {
        saveEndTime(
            shPrefScheduleStartHour,
            shPrefScheduleStartMinute
        )

        saveStartTime(
            shPrefScheduleEndHour,
            shPrefScheduleEndMinute
        )

        // Alarms are rescheduled whether enabling or disabling; only this flag and
        // setScheduleEnable differ.
        shPrefIsSchedule = isEnabled

        repository.setScheduleEnable(isEnabled)
    }

    fun setEndTime(time: Pair<Int, Int>): Completable = Completable.fromAction {
        saveEndTime(time.first, time.second)
    }
}
