/*
 * Wraps the platform TimePickerDialog so the chosen time is reported together with a preference
 * key, letting one listener tell several dialogs apart. The key is captured by the
 * OnTimeSetListener built in the constructor call and is passed unchanged on every pick. The
 * 24-hour view is on by default.
 */
package com.torlatra.torrent.presentation.ui.screen.scheduler

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker

class SchedulerTimePickerDialog(
        context: Context,
        listener: OnTimePickedListener,
        hour: Int,
        minute: Int,
        is24HourView: Boolean = true,
        preferenceKey: String
) : TimePickerDialog(
        context,
        TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->
            listener.onTimePicked(view, hourOfDay, minuteOfHour, preferenceKey)
        },
        hour,
        minute,
        is24HourView
) {

    interface OnTimePickedListener {

        /**
         * Receives the picked hour and minute plus the key this dialog was created with.
         */
        fun onTimePicked(
                picker: TimePicker,
                hour: Int,
                minute: Int,
                preferenceKey: String
        )
    }
}
