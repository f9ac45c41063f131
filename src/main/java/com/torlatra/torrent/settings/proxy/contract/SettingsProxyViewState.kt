/*
 * Immutable proxy screen state whose defaults are shown until LoadIntent results replace them
 * field by field.
 */
package com.torlatra.torrent.settings.proxy.contract

data class SettingsProxyViewState(val proxyType: Int = 0,
                                  val proxyHost: String = "",
                                  val proxyPort: Int = 3128,
                                  val proxyUser: String = "",
                                  val proxyPass: String = "")
