/*
 * Until Load's values arrive, these defaults apply, including battery level 20 and folder "/".
 */
package com.torlatra.torrent.settings.main.state

data class SettingsMainViewState(
  val isPowerOnly: Boolean = false,
  val isStopDownloaded: Boolean = false,
  val minBatteryLevel: Int = 20,
  val isWifiOnly: Boolean = false,
  val defaultFolder: String = "/",
  val isAutorun: Boolean = false
)
