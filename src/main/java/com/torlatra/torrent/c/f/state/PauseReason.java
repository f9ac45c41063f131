/*
 * Reasons a torrent may be paused: user, power, network, battery, scheduler or notification.
 */
package com.torlatra.torrent.c.f.state;

public enum PauseReason {
    PAUSED_BY_USER,
    NO_EXTERNAL_POWER,
    NO_INTERNET_CONNECTION,
    NO_WIFI_CONNECTION,
    PAUSED_BY_BATTERY,
    STOPPED_BY_SCHEDULER,
    NO_NOTIFICATION;
}
