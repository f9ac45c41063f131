/*
 * The only effect, returned by createSubscription for the Initialized action.
 */
package com.torlatra.torrent.settings.main.state

sealed class SettingsMainEffect {
  object ShowSettingsMain : SettingsMainEffect()
}
