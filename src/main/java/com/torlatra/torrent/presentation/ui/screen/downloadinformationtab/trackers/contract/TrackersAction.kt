/*
 * Results that the trackers presenter's reducer folds into its view state.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract

import com.torlatra.torrent.presentation.update.TrackersModel

sealed class TrackersAction {
    class Loaded(val data: TrackersModel): TrackersAction()
}
