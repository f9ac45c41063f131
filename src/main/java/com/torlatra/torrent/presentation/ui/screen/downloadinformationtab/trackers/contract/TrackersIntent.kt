/*
 * Screen requests: load the trackers for an id, or add a tracker string to that id.
 */
package com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.contract

sealed class TrackersIntent {
    class LoadTrackers(val id: Long): TrackersIntent()
    class AddTracker(val id: Long, val newTracker: String): TrackersIntent()
}
