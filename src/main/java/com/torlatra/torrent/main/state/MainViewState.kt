/*
 * Holds the main screen's whole state in one immutable data class. The defaults describe an empty,
 * idle list with nothing selected. A changed state is a new instance, for example from the
 * generated copy, and the generated equals makes two states with equal fields compare equal.
 */
package com.torlatra.torrent.main.state

import com.torlatra.torrent.c.f.state.PauseReason
import com.torlatra.torrent.callbacks.FileSystemModel
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.downloadlist.TorrentFilter

/**
 * Every field has a default, so MainViewState() is a valid starting state.
 */
data class MainViewState(
    val items: List<MainTorrentItem> = listOf(),
    val storages: List<FileSystemModel> = listOf(),
    val torrentListIsEmpty: Boolean = false,
    val sortType: TorrentFilter = TorrentFilter.CHILD_ALL_TORRENTS,
    val notificationStatus: PauseReason = PauseReason.NO_NOTIFICATION,
    val downSpeed: Long = 0,
    val upSpeed: Long = 0,
    val allCount: Int = 0,
    val downloadCount: Int = 0,
    val completedCount: Int = 0,
    val pausedCount: Int = 0,
    val isBugCrush: Boolean = false,
    val isLoading: Boolean = false,
    val isProgressDialog: Boolean = false,
    val isActionMode: Boolean = false,
    val selectedItemsSize: Int = 0,
    val isEverythingSelected: Boolean = false,
    val isAllSelectedPaused: Boolean = false
)
