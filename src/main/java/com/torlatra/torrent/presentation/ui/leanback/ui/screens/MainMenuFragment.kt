package com.torlatra.torrent.presentation.ui.leanback.ui.screens

import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.presentation.ui.leanback.ui.LeanbackStubFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.torrents.list.TorrentListFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.masterdetail.MasterDetailFragmentBase

class MainMenuFragment : MasterDetailFragmentBase<DownloadInfo>() {

    private val item by lazy { LeanbackStubFragment() }
    private val mainMenuPresenter by lazy { TorrentListFragment(this) }

    /**
     * Disposed in onRelease.
     */
    private val disposables = g.b.j.a()

    override fun onCleared() {
        super.onCleared()
        // Clearing this screen always leads to the add-torrent menu.
        stack.push(AddTorrentWayFragment(), true)
    }

    override fun onRelease() {
        super.onRelease()
        disposables.dispose()
    }

    override fun onAttached() {
        super.onAttached()
    }

    override fun getDetailsFragment() = item

    override fun getMasterFragment() = mainMenuPresenter
}
