package com.torlatra.torrent.main.state

import android.net.Uri
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.downloadlist.TorrentFilter

/**
 * Sealed, so a `when` used as an expression must cover every subtype, and adding one makes each
 * such `when` fail to compile until it is handled. Subtypes are plain classes, not data classes,
 * so two instances with equal fields are not equal.
 */
internal sealed class MainAction {
    object Refresh: MainAction()
    /**
     * Only sortType is required. Every other setting defaults to false or 0L when omitted.
     */
    class ListSettings(
        val sortType: TorrentFilter,
        val ascending: Boolean = false,
        val grouped: Boolean = false,
        val timeout: Long = 0L,
        val pinned: Boolean = false,
        val compact: Boolean = false
    ): MainAction()
    object ClearSearch: MainAction()
    /**
     * A null id is allowed and is the default.
     */
    class SelectTorrent(val torrentId: Long? = null): MainAction()
    class DeselectTorrent(val torrentId: Long? = null): MainAction()
    class SelectItem(val itemId: Long?, val selected: Boolean): MainAction()
    class OpenTorrent(val item: MainTorrentItem): MainAction()
    object OpenSettings: MainAction()
    object ToggleSelectAll: MainAction()

    class SetActionMode(val value: Boolean): MainAction()
    class SetTimeout(val value: Long): MainAction()
    class SetProgressDialog(val value: Boolean): MainAction()
    class SetBugCrush(val value: Boolean): MainAction()
    class SetSortVisible(val value: Boolean): MainAction()

    class OpenFile(val uri: Uri): MainAction()
    class OpenUri(val uri: String): MainAction()
    object Create: MainAction()

    object Delete: MainAction()
    object Pause: MainAction()
    object Resume: MainAction()
    object Back: MainAction()

    class SetSelection(val enabled: Boolean, val delay: Long = 0L): MainAction()
    class SetSelectedTorrent(val torrent: MainTorrentItem?): MainAction()
    class Search(val searchText: String): MainAction()
}
