/*
 * Lists downloads in a Leanback master view and turns the floating action button on once attached.
 * A single lazily built TorrentListAdapter is both returned from createAdapter and fed by
 * setItems, so pushed snapshots reach the adapter being displayed, and its events go to the
 * interaction listener.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master.torrents.list

import android.annotation.SuppressLint
import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterViewFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.MasterCallback

@SuppressLint("ValidFragment")
internal class TorrentListFragment(interactionListener: MasterCallback<DownloadInfo>)
    : LeanbackMasterViewFragment<DownloadInfo>(interactionListener) {

    private val adapter: TorrentListAdapter by lazy {
        TorrentListAdapter(interactionListener::onItemClick,
            interactionListener::onItemFocus, interactionListener::onItemLongClick)
    }

    override fun onAttached() {
        super.onAttached()
        setFabEnabled(true)
    }

    override fun createAdapter(): TorrentListAdapter = adapter

    fun setItems(items: List<DownloadInfo>) = adapter.setItems(items)
}
