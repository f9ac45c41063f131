/*
 * Advanced-settings events: three flag toggles, a peer limit carried as text, a connection count
 * as Int, and Reset, a single object with no payload.
 */
package com.torlatra.torrent.settings.advanced.state

sealed class SettingEvent {
    class NotificationFlagChange(val value: Boolean) : SettingEvent()
    class SoundFlagChange(val value: Boolean) : SettingEvent()
    class VibrationFlagChange(val value: Boolean) : SettingEvent()
    class PeerLimitChange(val value: String) : SettingEvent()
    class MaxConnectionsChange(val value: Int) : SettingEvent()
    object Reset : SettingEvent()
}
