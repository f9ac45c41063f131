/*
 * Actions that mapIntent emits and reduceState turns into view state; each *Changed class carries
 * one new setting value.
 */
package com.torlatra.torrent.settings.main.state

sealed class SettingsMainAction {

  class PowerOnlyChanged(val isPowerOnly: Boolean) : SettingsMainAction()

  class StopDownloadedChanged(val isStopDownloaded: Boolean) : SettingsMainAction()

  class BatteryLevelChanged(val batteryLevel: Int) : SettingsMainAction()

  class WifiOnlyChanged(val isWifiOnly: Boolean) : SettingsMainAction()

  class AutorunChanged(val isAutorun: Boolean) : SettingsMainAction()

  class DefaultFolderChanged(val value: String) : SettingsMainAction()

  /**
   * Carries no value and keeps the current state in reduceState.
   */
  object Initialized : SettingsMainAction()
}
