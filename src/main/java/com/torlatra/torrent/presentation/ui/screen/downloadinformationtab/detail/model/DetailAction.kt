/*
 * Actions the detail reducer consumes; the only one carries a loaded download model.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.model

import com.torlatra.torrent.download.detail.DownloadDetailModel

sealed class DetailAction {

    class DetailDataLoaded(val data: DownloadDetailModel): DetailAction()
}
