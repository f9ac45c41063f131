/*
 * Actions that each carry one new bandwidth value for the reducer to store in the view state.
 */
package com.torlatra.torrent.bandwidth.settings.contract

sealed class BandwidthAction {

	class SetMaxDownloadAction(val maxDownload: Int) : BandwidthAction()
	class SetMaxUploadAction(val maxUpload: Int) : BandwidthAction()
	class SetConnectionLimitAction(val connectionLimit: Int) : BandwidthAction()
}
