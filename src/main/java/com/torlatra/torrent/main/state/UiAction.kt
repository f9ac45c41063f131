/*
 * Defines the closed set of events the main screen reports, covering user input, navigation and
 * loaded list pages. Because the hierarchy is sealed, a when over UiAction can handle every case
 * without an else branch. Events without data are singleton objects; events with data are classes
 * carrying the new value.
 */
package com.torlatra.torrent.main.state

import android.net.Uri

import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.c.f.state.PauseReason
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.downloadlist.TorrentFilter

sealed class UiAction {

    /**
     * These are plain classes, not data classes, so two instances with the same value are not
     * equal and have no generated toString.
     */
    class FlagChanged(val enabled: Boolean) : UiAction()
    class PositionChanged(val position: Int) : UiAction()
    class PriorityChanged(val priority: Int) : UiAction()
    class IndexChanged(val index: Int) : UiAction()
    class CountChanged(val count: Int) : UiAction()
    class SizeChanged(val size: Long) : UiAction()
    class TimeChanged(val time: Long) : UiAction()

    class UriOpened(val uri: String) : UiAction()

    /**
     * Object events are single instances, so they can be matched with is or by identity.
     */
    object Back : UiAction()

    class SortTypeChanged(val sortType: TorrentFilter, val timestamp: Long) : UiAction()
    /**
     * Unlike SortTypeChanged, this carries the sort direction and a folders-first flag but no
     * timestamp.
     */
    class SortChanged(val sortType: TorrentFilter, val ascending: Boolean, val foldersFirst: Boolean) : UiAction()
    class SearchChanged(val searchText: String) : UiAction()

    class UriSelected(val uri: Uri) : UiAction()
    class ViewModeChanged(val enabled: Boolean) : UiAction()
    class AutoRefreshChanged(val enabled: Boolean) : UiAction()
    class ItemsSelected(val value: List<FileSystemModel>) : UiAction()
    class ItemSelected(val value: PauseReason) : UiAction()

    object Refresh : UiAction()

    /**
     * Delivers one loaded list of MainTorrentItem together with a position, whether more items
     * remain, and whether a header is shown.
     */
    class ItemsLoaded(
        val items: List<MainTorrentItem>,
        val position: Int,
        val hasMore: Boolean,
        val showHeader: Boolean,
    ) : UiAction()

    object Dismiss : UiAction()
    object Open : UiAction()
    object Cancel : UiAction()
    object Clear : UiAction()
}
