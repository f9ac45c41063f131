/*
 * Static accessors for a download schedule kept in preferences: an enable flag plus start and end
 * times, each stored as separate hour and minute ints under fixed string keys.
 */
package com.torlatra.torrent.prefs;

import com.torlatra.core.common.extension.SharedPreferencesExtKt;

public final class ScheduleSettings {

    /**
     * With nothing stored, the schedule is off.
     */
    public static final boolean isScheduleEnabled() {
        return UiStateKt.getPreferences().getBoolean("scheduleEnable", false);
    }

    /**
     * Defaults give start 23:00 and end 10:00, so the start time can be later than the end time;
     * values come back as stored, with no range check.
     */
    public static final int getEndHour() {
        return UiStateKt.getPreferences().getInt("endHour", 10);
    }

    public static final int getEndMin() {
        return UiStateKt.getPreferences().getInt("endMin", 0);
    }

    public static final int getStartHour() {
        return UiStateKt.getPreferences().getInt("startHour", 23);
    }

    public static final int getStartMin() {
        return UiStateKt.getPreferences().getInt("startMin", 0);
    }

    /**
     * Each setter writes one key, which must match its getter's string; since hour and minute are
     * separate keys, changing a time takes two calls.
     */
    public static final void setScheduleEnabled(boolean value) {
        SharedPreferencesExtKt.putBoolean(UiStateKt.getPreferences(), "scheduleEnable", value);
    }

    public static final void setEndHour(int value) {
        SharedPreferencesExtKt.putInt(UiStateKt.getPreferences(), "endHour", value);
    }

    public static final void setEndMin(int value) {
        SharedPreferencesExtKt.putInt(UiStateKt.getPreferences(), "endMin", value);
    }

    public static final void setStartHour(int value) {
        SharedPreferencesExtKt.putInt(UiStateKt.getPreferences(), "startHour", value);
    }

    public static final void setStartMin(int value) {
        SharedPreferencesExtKt.putInt(UiStateKt.getPreferences(), "startMin", value);
    }
}
