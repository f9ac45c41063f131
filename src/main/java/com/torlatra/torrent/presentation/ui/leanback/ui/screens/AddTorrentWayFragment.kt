/*
 * Master-detail screen that lists every LeanbackMasterAddTorrentWayItem beside a blank stub detail
 * pane; choosing STORAGE pushes a StorageFragment onto the stack.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.screens

import com.torlatra.torrent.presentation.ui.leanback.ui.LeanbackStubFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.item.MenuAdapter
import com.torlatra.torrent.presentation.ui.leanback.ui.master.menu.model.LeanbackMasterAddTorrentWayItem
import com.torlatra.torrent.presentation.ui.leanback.ui.masterdetail.MasterDetailFragment

class AddTorrentWayFragment : MasterDetailFragment<LeanbackMasterAddTorrentWayItem>() {

    private val stubFragment by lazy { LeanbackStubFragment() }
    private val menu by lazy { MenuAdapter(LeanbackMasterAddTorrentWayItem.values(), ::onItemClick) }

    override fun createMasterAdapter() = menu

    override fun getDetailsFragment() = stubFragment

    override fun onItemClick(item: LeanbackMasterAddTorrentWayItem) {
        when(item) {
            // Every other choice falls through to the empty branch, so selecting it leaves the
            // screen unchanged.
            LeanbackMasterAddTorrentWayItem.STORAGE -> { stack.push(StorageFragment(), true) }
            else -> {}
        }
    }
}
