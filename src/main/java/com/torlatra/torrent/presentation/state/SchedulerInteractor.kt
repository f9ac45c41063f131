/*
 * Reads and writes the start and end times of the download schedule kept in ScheduleSettings, and
 * registers the repeating alarms that carry the start or stop action. Setting a time stores the
 * hour and minute, schedules that time's alarm, then calls the listener's onLoad. The observe
 * methods read the stored values once per subscription. setScheduleEnabled re-saves both stored
 * times before storing the flag.
 */
package com.torlatra.torrent.presentation.state

import com.torlatra.torrent.data.torrent.status.ScheduleStatusManager
import com.torlatra.torrent.presentation.ui.screen.scheduler.SchedulerContentFragment
import com.torlatra.torrent.prefs.ScheduleSettings
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Calendar

class SchedulerInteractor(private val repository: TorrentStateListener) {

    /**
     * These getters rebuild a Calendar from the stored hour and minute on every read, so they
     * reflect later saves.
     */
    companion object factory {

        val startCalendar: Calendar
            get() = SchedulerContentFragment.createCalendar(
                ScheduleSettings.getStartHour(),
                ScheduleSettings.getStartMin()
            )

        val endCalendar: Calendar
            get() = SchedulerContentFragment.createCalendar(
                ScheduleSettings.getEndHour(),
                ScheduleSettings.getEndMin()
            )
    }

    /**
     * The settings are written before the alarm is scheduled, so the stored end time and the alarm
     * match by the time onLoad is called.
     */
    private fun saveEndTime(hour: Int, min: Int) {
        ScheduleSettings.setEndHour(hour)
        ScheduleSettings.setEndMin(min)

        ScheduleStatusManager.run {
            // The request code differs from the one in saveStartTime, so the two repeating alarms
            // stay separate.
            scheduleAlarm(
                hour,
                min,
                1, // alarm request code
                isPeriodic = true,
                actionString = stopAction
            )
        }
        repository.onLoad()
    }

    private fun saveStartTime(hour: Int, min: Int) {
        ScheduleSettings.setStartHour(hour)
        ScheduleSettings.setStartMin(min)

        ScheduleStatusManager.run {
            scheduleAlarm(
                hour,
                min,
                0, // alarm request code
                isPeriodic = true,
                actionString = startAction
            )
        }
        repository.onLoad()
    }

    /**
     * fromCallable reads the settings on each subscription, so a new subscriber gets the current
     * values, as an (hour, minute) pair.
     */
    fun observeEndTime(): Observable<Pair<Int, Int>> =
        Observable.fromCallable { ScheduleSettings.getEndHour() to ScheduleSettings.getEndMin() }

    fun observeIsScheduled(): Observable<Boolean> =
        Observable.fromCallable { ScheduleSettings.isScheduleEnabled() }

    fun observeStartTime(): Observable<Pair<Int, Int>> =
        Observable.fromCallable { ScheduleSettings.getStartHour() to ScheduleSettings.getStartMin() }

    /**
     * time.first is the hour and time.second the minute, so (22, 30) saves 22:30 and schedules the
     * start alarm for then.
     */
    fun setStartTime(time: Pair<Int, Int>): Completable =
        Completable.fromAction { saveStartTime(time.first, time.second) }

    fun setScheduleEnabled(isEnabled: Boolean): Completable = Completable.fromAction {
        saveStartTime(
            ScheduleSettings.getStartHour(),
            ScheduleSettings.getStartMin()
        )

        saveEndTime(
            ScheduleSettings.getEndHour(),
            ScheduleSettings.getEndMin()
        )

        // Alarms are rescheduled whether enabling or disabling; only this flag and
        // the listener's setVisible differ.
        ScheduleSettings.setScheduleEnabled(isEnabled)

        repository.setVisible(isEnabled)
    }

    fun setEndTime(time: Pair<Int, Int>): Completable = Completable.fromAction {
        saveEndTime(time.first, time.second)
    }
}
