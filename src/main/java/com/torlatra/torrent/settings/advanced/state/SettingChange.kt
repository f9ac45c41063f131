/*
 * One-value payloads that name which advanced setting changed and carry its new value. Because the
 * class is sealed, a when over it can cover all seven cases.
 */
package com.torlatra.torrent.settings.advanced.state

sealed class SettingChange {
    class MaxDownloadsChange(val value: Int) : SettingChange()
    class NotificationChange(val value: Boolean) : SettingChange()
    class SoundChange(val value: Boolean) : SettingChange()
    class VibrationChange(val value: Boolean) : SettingChange()
    class LanguageChange(val value: String) : SettingChange()
    class PeerIdChange(val value: String) : SettingChange()
    class VersionChange(val value: String) : SettingChange()
}
