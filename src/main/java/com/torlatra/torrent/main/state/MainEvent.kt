package com.torlatra.torrent.main.state

import android.net.Uri
import com.torlatra.torrent.downloadlist.TorrentFilter

/**
 * Objects are single shared instances. Classes compare by identity, so two events with the same
 * payload are not equal.
 */
internal sealed class MainEvent {
    class ShowMessage(val uri: String): MainEvent()
    object Dismiss: MainEvent()
    class SortChanged(val sortType: TorrentFilter): MainEvent()
    class FilterChanged(val sortType: TorrentFilter): MainEvent()
    class GroupChanged(val sortType: TorrentFilter): MainEvent()
    class SetSelectionMode(val value: Boolean): MainEvent()
    class SetLoading(val value: Boolean): MainEvent()
    class SearchChanged(val searchText: String): MainEvent()

    object Close: MainEvent()
    object Open: MainEvent()
    class OpenLink(val uri: Uri): MainEvent()
}
