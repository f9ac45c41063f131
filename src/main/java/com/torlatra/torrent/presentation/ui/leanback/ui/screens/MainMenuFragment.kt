/*
 * Master-detail screen whose master pane is a torrent list fed by the injected TorrentListSource
 * and whose detail pane is a blank stub. Each attach subscribes to observeTorrents on the main
 * thread and passes every emitted list to the TorrentListFragment, and release disposes that
 * subscription.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.screens

import com.torlatra.torrent.download.model.DownloadInfo
import com.torlatra.torrent.files.tree.TorrentListSource
import com.torlatra.torrent.presentation.ui.leanback.ui.LeanbackStubFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterViewFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.torrents.list.TorrentListFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.masterdetail.MasterDetailFragmentBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MainMenuFragment : MasterDetailFragmentBase<DownloadInfo>(), KoinComponent {

    private val item by lazy { LeanbackStubFragment() }
    private val mainMenuPresenter by lazy { TorrentListFragment(this) }
    private val torrents: TorrentListSource by inject()

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // After the base handling, clearing this screen opens the add-torrent choices on top of
        // it.
        stack.push(AddTorrentWayFragment(), true)
    }

    override fun onRelease() {
        super.onRelease()
        // Unlike clear, dispose also disposes anything added later, so an attach after release
        // receives no updates.
        disposables.dispose()
    }

    /**
     * Runs each time the screen is shown again, so the previous subscription is dropped first.
     */
    override fun onAttached() {
        super.onAttached()
        disposables.clear()
        disposables += torrents.observeTorrents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mainMenuPresenter::setItems, Throwable::printStackTrace)
    }

    override fun getDetailsFragment() = item

    override fun getMasterFragment(): LeanbackMasterViewFragment<DownloadInfo> = mainMenuPresenter
}
