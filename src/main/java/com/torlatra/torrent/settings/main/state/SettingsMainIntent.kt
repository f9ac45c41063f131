/*
 * Load reads every stored setting, and each Set* class carries one new value that becomes a
 * matching *Changed action plus an interactor write.
 */
package com.torlatra.torrent.settings.main.state

sealed class SettingsMainIntent {
  object Load : SettingsMainIntent()

  class SetPowerOnly(val isPowerOnly: Boolean) : SettingsMainIntent()

  class SetBatteryLevel(val batteryLevel: Int) : SettingsMainIntent()

  class SetWifiOnly(val isWifiOnly: Boolean) : SettingsMainIntent()

  class SetAutorun(val isAutorun: Boolean) : SettingsMainIntent()

  class SetStopDownloaded(val isStopDownloaded: Boolean) : SettingsMainIntent()
}
