/*
 * Builds, once at class load, a lookup table that turns each PauseReason into a fixed case number
 * so that a switch on the reason can use plain integer cases.
 */
package com.torlatra.torrent.billing.ui;

import com.torlatra.torrent.c.f.state.PauseReason;

/**
 * Таблица соответствия для switch по причине паузы
 */
public final class TorrentStatusMapping {

    /**
     * Indexed by PauseReason ordinal and sized to values().length so every constant has a slot; a
     * constant without an assignment below would keep Java's default 0, which matches none of the
     * cases.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[PauseReason.values().length];

    static {
        // Case numbers run from 1 to 7 in the order written here; for example, the slot for
        // NO_WIFI_CONNECTION holds 4.
        $EnumSwitchMapping$0[PauseReason.PAUSED_BY_USER.ordinal()] = 1;
        $EnumSwitchMapping$0[PauseReason.NO_EXTERNAL_POWER.ordinal()] = 2;
        $EnumSwitchMapping$0[PauseReason.NO_INTERNET_CONNECTION.ordinal()] = 3;
        $EnumSwitchMapping$0[PauseReason.NO_WIFI_CONNECTION.ordinal()] = 4;
        $EnumSwitchMapping$0[PauseReason.PAUSED_BY_BATTERY.ordinal()] = 5;
        $EnumSwitchMapping$0[PauseReason.STOPPED_BY_SCHEDULER.ordinal()] = 6;
        $EnumSwitchMapping$0[PauseReason.NO_NOTIFICATION.ordinal()] = 7;
    }

}
