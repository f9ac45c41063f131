/*
 * Preference screen for a schedule: a switch turns it on or off, and two entries show and edit the
 * start and end times. User input leaves as SchedulerIntents sent to the SchedulerPresenter view
 * model: a switch change becomes SetEnabled and a picked time becomes SetStartTime or SetEndTime.
 * renderState redraws the screen from each new SchedulerState. It wires the listeners on the first
 * render, then refreshes the enabled flags and the HH:mm summaries. Times are hour-to-minute
 * pairs.
 */
package com.torlatra.torrent.presentation.ui.screen.scheduler

import android.widget.TimePicker
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.base.mvi.BasePreferenceFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.presentation.ui.screen.scheduler.mvi.SchedulerAction
import com.torlatra.torrent.presentation.ui.screen.scheduler.mvi.SchedulerIntent
import com.torlatra.torrent.presentation.ui.screen.scheduler.mvi.SchedulerState
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SchedulerContentFragment :
    BasePreferenceFragment<SchedulerState, SchedulerIntent, SchedulerAction, EmptyState>(R.xml.scheduler_prefs),
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
    SchedulerTimePickerDialog.OnTimePickedListener {

    /**
     * Filled in on the first render; a null value also serves as the "not yet wired" check in
     * renderPreferences.
     */
    private var timeStartPreference: Preference? = null
    private var timeEndPreference: Preference? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only a Boolean from "scheduleEnable" is accepted, and returning true lets the switch take
     * the new value. Any other key or value type is rejected with false.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (preference.key) {
            "scheduleEnable" -> {
                if (newValue is Boolean) {
                    dispatchIntent(SchedulerIntent.SetEnabled(newValue))
                    return true
                }
            }
        }
        return false
    }

    /**
     * Opens a time picker seeded from the current state, falling back to 00:00 when the state or
     * the time is missing. The key passed in comes back in onTimePicked to tell the start time
     * from the end time. Returns true for every key, unknown ones included.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "timeStart" -> {
                SchedulerTimePickerDialog(context!!,
                    this,
                    getState()?.startTime?.first ?: 0,
                    getState()?.startTime?.second ?: 0,
                    preferenceKey = "timeStart").show()
                return true
            }
            "timeEnd" -> {
                SchedulerTimePickerDialog(context!!,
                    this,
                    getState()?.endTime?.first ?: 0,
                    getState()?.endTime?.second ?: 0,
                    preferenceKey = "timeEnd").show()
                return true
            }
        }
        return true
    }

    /**
     * Unknown keys are ignored.
     */
    override fun onTimePicked(view: TimePicker, hour: Int, minute: Int, preferenceKey: String) {
        when (preferenceKey) {
            "timeStart" -> {
                dispatchIntent(SchedulerIntent.SetStartTime(hour to minute))
            }
            "timeEnd" -> {
                dispatchIntent(SchedulerIntent.SetEndTime(hour to minute))
            }
        }
    }

    override fun renderState(state: SchedulerState) {
        renderPreferences(state)
    }

    /**
     * The view model is obtained through Koin's getViewModel.
     */
    override fun createViewModel() = getViewModel<SchedulerPresenter>()

    protected fun renderPreferences(state: SchedulerState) {
        // Runs only on the first render: it looks up the preferences and attaches the listeners
        // once. The initial enabled flag comes from the switch's checked state, and the lines
        // below then overwrite it with state.enabled.
        if (timeStartPreference == null) {
            val switchPreference =
                findPreference<Preference>("scheduleEnable") as SwitchPreferenceCompat
            switchPreference.onPreferenceChangeListener = this

            timeStartPreference = findPreference("timeStart")
            timeStartPreference!!.run {
                summary = createCalendar(state.startTime.first, state.startTime.second).stringTime()
                isEnabled = switchPreference.isChecked
                onPreferenceClickListener = this@SchedulerContentFragment
            }

            timeEndPreference = findPreference("timeEnd")
            timeEndPreference!!.run {
                summary = createCalendar(state.endTime.first, state.endTime.second).stringTime()
                isEnabled = switchPreference.isChecked
                onPreferenceClickListener = this@SchedulerContentFragment
            }
        }

        // Runs on every render, so both time entries follow state.enabled and the latest times.
        timeStartPreference!!.isEnabled = state.enabled
        timeEndPreference!!.isEnabled = state.enabled

        timeStartPreference!!.summary = createCalendar(state.startTime.first, state.startTime.second).stringTime()
        timeEndPreference!!.summary = createCalendar(state.endTime.first, state.endTime.second).stringTime()
    }

    companion object {
        /**
         * Extension on Calendar, reachable here through the companion object.
         */
        fun Calendar.stringTime(): String {
            return formatTime(time)
        }

        fun formatTime(date: Date): String {
            // 24-hour pattern; e.g. createCalendar(9, 5) formats as "09:05", with digits following
            // the default locale.
            val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
            return formatter.format(date)
        }

        fun createCalendar(hour: Int, minute: Int): Calendar {
            // Starts from the current instant, so the date part is today. Only hour, minute and
            // second are overwritten, and milliseconds keep their current value, which HH:mm
            // ignores. Out-of-range values roll over under the default lenient Calendar; e.g.
            // minute 75 becomes the next hour plus 15.
            val startDate = Calendar.getInstance()
            startDate[Calendar.HOUR_OF_DAY] = hour
            startDate[Calendar.MINUTE] = minute
            startDate[Calendar.SECOND] = 0
            return startDate
        }
    }
}
