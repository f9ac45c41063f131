/*
 * Immutable screen state; these defaults show until loaded values arrive.
 */
package com.torlatra.torrent.bandwidth.settings.contract

data class SettingsBandwidthViewState(
	val globalMaxDownload: Int = 0,
	val globalMaxUpload: Int = 0,
	val connectionLimit: Int = 64
)
