/*
 * Requests to the settings screen: load every current value, or change the download limit, the
 * upload limit or the connection limit.
 */
package com.torlatra.torrent.bandwidth.settings.contract

sealed class BandwidthIntent {

	object LoadIntent : BandwidthIntent()
	class SetMaxDownloadIntent(val maxDownload: Int) : BandwidthIntent()
	class SetMaxUploadIntent(val maxUpload: Int) : BandwidthIntent()
	class SetConnectionLimitIntent(val connectionLimit: Int) : BandwidthIntent()
}
