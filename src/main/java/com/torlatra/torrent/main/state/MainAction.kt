package com.torlatra.torrent.main.state

import android.net.Uri
import com.torlatra.torrent.downloadlist.MainTorrentItem
import com.torlatra.torrent.downloadlist.TorrentFilter

/**
 * Sealed, so a `when` used as an expression must cover every subtype, and adding one makes each
 * such `when` fail to compile until it is handled. Subtypes are plain classes, not data classes,
 * so two instances with equal fields are not equal.
 */
sealed class MainAction {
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
    /**
     * Removes one torrent; selected tells whether its downloaded files go too.
     */
    class SelectItem(val itemId: Long?, val selected: Boolean): MainAction()
    /**
     * Starts a queued torrent now, ahead of the queue.
     */
    class OpenTorrent(val item: MainTorrentItem): MainAction()
    /**
     * Starts the selected torrents.
     */
    object OpenSettings: MainAction()
    object ToggleSelectAll: MainAction()

    class SetActionMode(val value: Boolean): MainAction()
    /**
     * Stores when the rate prompt was answered: -1 for never again, otherwise the time of "not
     * now".
     */
    class SetTimeout(val value: Long): MainAction()
    /**
     * Removes the selected torrents; value tells whether their downloaded files go too.
     */
    class SetProgressDialog(val value: Boolean): MainAction()
    class SetBugCrush(val value: Boolean): MainAction()
    /**
     * Rebuilds the list for filter. filterChanged marks a filter picked by the user. selectAll
     * and deselectAll select or clear every item, torrentId toggles that one item's selection;
     * with none of them every item comes unselected.
     */
    class SetSortVisible(
        val filter: TorrentFilter,
        val filterChanged: Boolean = false,
        val selectAll: Boolean = false,
        val deselectAll: Boolean = false,
        val torrentId: Long? = null
    ): MainAction()

    class OpenFile(val uri: Uri): MainAction()
    class OpenUri(val uri: String): MainAction()
    object Create: MainAction()

    object Delete: MainAction()
    object Pause: MainAction()
    /**
     * Asks to leave the app: first the rate prompt when it is due, otherwise the engine stops and
     * the app exits.
     */
    object Resume: MainAction()
    object Back: MainAction()

    /**
     * Turns selection mode on with the torrent of delay selected, or off.
     */
    class SetSelection(val enabled: Boolean, val delay: Long = 0L): MainAction()
    class SetSelectedTorrent(val torrent: MainTorrentItem?): MainAction()
    class Search(val searchText: String): MainAction()

    /**
     * Starts the torrent of torrentId, or every torrent when it is null.
     */
    class Start(val torrentId: Long? = null): MainAction()
    /**
     * Pauses the torrent of torrentId, or every torrent when it is null.
     */
    class Stop(val torrentId: Long? = null): MainAction()

    object OpenFacebook: MainAction()
    object OpenFeedback: MainAction()

    /**
     * The "only over Wi-Fi" rule is switched on or off.
     */
    class SetNoInternetConnection(val value: Boolean): MainAction()
    /**
     * The "only while charging" rule is switched on or off.
     */
    class SetPausedByFlightMode(val value: Boolean): MainAction()
    /**
     * The download schedule is switched on or off.
     */
    class ExitUserRequested(val value: Boolean): MainAction()

    object StoragePermissionGranted: MainAction()
    object ReloadFromPrefs: MainAction()
    object OnViewCreated: MainAction()
}
