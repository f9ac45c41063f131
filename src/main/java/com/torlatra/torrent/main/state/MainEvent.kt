/*
 * Defines the closed set of one-shot events the main screen can receive as a sealed class, so a
 * when over MainEvent can cover every case without an else branch. Each object carries no data,
 * and each class carries exactly one value.
 */
package com.torlatra.torrent.main.state

import android.net.Uri
import com.torlatra.torrent.downloadlist.TorrentFilter
import com.torlatra.torrent.presentation.ui.navigation.Screen

sealed class MainEvent {
    class ShowMessage(val uri: String): MainEvent()
    object Dismiss: MainEvent()
    /**
     * SortChanged, FilterChanged and GroupChanged all carry a TorrentFilter named sortType, so
     * which of the three arrived is what tells the kind of change.
     */
    class SortChanged(val sortType: TorrentFilter): MainEvent()
    class FilterChanged(val sortType: TorrentFilter): MainEvent()
    class GroupChanged(val sortType: TorrentFilter): MainEvent()
    class SetSelectionMode(val value: Boolean): MainEvent()
    class SetLoading(val value: Boolean): MainEvent()
    class SearchChanged(val searchText: String): MainEvent()

    object Close: MainEvent()
    object Open: MainEvent()
    /**
     * Opens the add-torrent screen for a .torrent file's uri.
     */
    class OpenLink(val uri: Uri): MainEvent()

    class Navigate(val screen: Screen): MainEvent()
    object ShowUrlOpenError: MainEvent()
    /**
     * Leaves the app, after the rate prompt when showRateDialog is true.
     */
    class Exit(val showRateDialog: Boolean): MainEvent()
    object OpenFacebook: MainEvent()
    object OpenFeedback: MainEvent()
}
