/*
 * Decides whether downloads should pause because the current time is outside a configured daily
 * window, and keeps the alarms marking the window's start and end re-armed. Construction loads the
 * start and end times and the enabled flag, then registers one receiver for both alarm actions.
 * While scheduling is enabled, a one-minute repeating task calls onStatusChanged whenever the time
 * is outside the window. When an alarm fires, the receiver schedules that alarm again and
 * notifies. reset unregisters the receiver and releases the timer permanently.
 */
package com.torlatra.torrent.data.torrent.status

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.torlatra.core.common.extension.createReceiver
import com.torlatra.core.common.util.DayPeriodChecker
import com.torlatra.core.common.util.RepeatingTask
import com.torlatra.torrent.App
import com.torlatra.torrent.prefs.ScheduleSettings
import com.torlatra.torrent.data.torrent.status.base.TorrentStatusBase
import com.torlatra.torrent.presentation.state.SchedulerInteractor
import com.torlatra.torrent.presentation.service.TorrentService
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ScheduleStatusManager(
    private val context: Context,
    private val onStatusChanged: () -> Unit
) : TorrentStatusBase() {
    private lateinit var scheduleReceiver: BroadcastReceiver

    private lateinit var startTime: Calendar
    private lateinit var endTime: Calendar

    private var enabled = false
    /**
     * When disabled this is always false; when enabled it is true whenever the current time falls
     * outside the start-to-end window.
     */
    fun shouldPauseNow() = enabled && !isInTimeWindow()

    private var receiverRegistered = false

    // Re-checks the schedule once a minute while scheduling is enabled.
    private var debounceTimer : RepeatingTask? = RepeatingTask(debounceMillis) {
        // Notifies only while outside the window; this task never reports a return into it.
        if (shouldPauseNow()) onStatusChanged()
    }

    init {
        // Start and end are assigned before setEnabled notifies, so a listener that calls
        // shouldPauseNow finds them initialized.
        loadSchedule()
        registerScheduleReceivers()
    }

    private fun isInTimeWindow() : Boolean {
        val now = DayPeriodChecker.now()
        return DayPeriodChecker.isInWindow(now, startTime, endTime)
    }

    private fun registerAction(action: String) {
        // The actions are the app's own, so from Android 8 the receiver is registered as not
        // exported (a flag Android 14 requires for such broadcasts); alarms set by this app still
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(scheduleReceiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(scheduleReceiver, IntentFilter(action))
        }
    }

    override fun reset() {
        super.reset()
        if (receiverRegistered) {
            context.unregisterReceiver(scheduleReceiver)
            receiverRegistered = false
        }
        debounceTimer?.release()
        // Cleared so that a later updateTimer call cannot restart the released task.
        debounceTimer = null
    }

    private fun updateTimer() {
        if (enabled) debounceTimer?.start() else debounceTimer?.stop()
    }

    fun loadSchedule() {
        SchedulerInteractor.run {
            startTime = startCalendar
            endTime = endCalendar
        }
        setEnabled(ScheduleSettings.isScheduleEnabled())
        updateTimer()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        updateTimer()
        onStatusChanged()
    }

    private fun registerScheduleReceivers() {
        scheduleReceiver = createReceiver { _, intent ->
            val action = intent.getIntExtra("action", -1)
            val hour = intent.getIntExtra("hour", -1)
            val minute = intent.getIntExtra("min", -1)

            // Re-arms the alarm that just fired: 0 is the start alarm, 1 the stop alarm.
            when (action) {
                0 -> scheduleAlarm(hour, minute, 0, false, startAction)
                1 -> scheduleAlarm(hour, minute, 1, false, stopAction)
            }

            onStatusChanged()
        }
        registerAction(startStopAction)
        registerAction(startStop2Action)
        // Set only after both registrations, and read by reset to decide whether to unregister.
        receiverRegistered = true
    }

    companion object scheduler {
        /**
         * Both action strings derive from this value, so the receiver and the alarms match as long
         * as both take them from this object.
         */
        private val packageName = TorrentService::class.java.`package`!!.toString()
        private val startStopAction = "$packageName.START_STOP"
        private val startStop2Action = "$packageName.START_STOP2"

        private val debounceMillis = TimeUnit.MINUTES.toMillis(1)

        /**
         * Public aliases that callers pass to scheduleAlarm as actionString.
         */
        val startAction get() = startStopAction
        val stopAction get() = startStop2Action

        private fun createIntent(hour: Int, minute: Int, action: Int, actionString: String) =
            Intent(actionString).apply {
                putExtra("action", action)
                putExtra("hour", hour)
                putExtra("min", minute)
            }

        fun scheduleAlarm(hour: Int, minute: Int, action: Int, isPeriodic: Boolean, actionString: String) {
            val calendar = DayPeriodChecker.createTimeCalendar(hour, minute, isPeriodic)
            val intent = createIntent(hour, minute, action, actionString)
            // The request code is the action number, so start (0) and stop (1) are separate
            // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing one;
            // FLAG_IMMUTABLE is required from Android 12.
            val pendingIntent = PendingIntent.getBroadcast(App.context, action, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val alarmManager = App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            alarmManager?.let {
                // Cancelling first replaces any pending alarm that has the same request code and
                // intent.
                it.cancel(pendingIntent)
                // RTC_WAKEUP fires at a wall-clock time and wakes the device; from Android 4.4,
                // set may deliver later than requested.
                it.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            }
        }
    }
}
