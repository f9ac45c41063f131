/*
 * Shows one download as a four-page ViewPager (details, files, peers, trackers) with a menu,
 * driven by DownloadDetailsViewModel. Page changes and menu clicks go out as Update intents, and
 * renderState applies the stored tab position and toggles menu items. When a removal reports
 * Marker.Default, the fragment closes itself, by tearing down its pages in landscape or navigating
 * back otherwise.
 */
package com.torlatra.torrent.downloadtabs

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torlatra.core.common.extension.argumentLong
import com.torlatra.core.common.extension.argumentString
import com.torlatra.core.common.extension.isLandscape
import com.torlatra.core.common.extension.isPortraitOnly
import com.torlatra.core.common.extension.onPageSelected
import com.torlatra.core.common.extension.removeFragment
import com.torlatra.core.common.extension.runIfNull
import com.torlatra.core.common.extension.setRequestedPortrait
import com.torlatra.core.common.extension.init
import com.torlatra.torrent.App
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.detail.DownloadDetailFragment
import com.torlatra.torrent.presentation.ui.screen.downloadinformationtab.trackers.TrackersFragment
import com.torlatra.torrent.dialog.TabPagerAdapter
import com.torlatra.torrent.dialog.showDeleteConfirmationDialog
import com.torlatra.torrent.files.TorrentFilesFragment
import com.torlatra.torrent.download.peers.ui.PeersFragment
import com.torlatra.torrent.download.state.DownloadInformationTabViewState
import com.torlatra.torrent.download.state.Marker
import com.torlatra.torrent.download.state.Update
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DownloadTabsFragment :
    BaseFragment<Update, DownloadInformationTabViewState, Marker>(R.layout.fragment_torrent_details, R.menu.details_item_menu) {
    companion object {
        /**
         * The keys must match the argumentLong and argumentString delegates that read them back.
         */
        fun newInstance(downloadId: Long, torrentName: String) =
            DownloadTabsFragment().withArguments {
                putLong("downloadId", downloadId)
                putString("torrentName", torrentName)
            }

        /**
         * Removes each pager page by the tag FragmentPagerAdapter gave it, then the fragment
         * itself; a null fragment does nothing.
         */
        fun FragmentManager.removeDetails(fragment: DownloadTabsFragment?) {
            fragment?.let {
                val adapter = it.tabAdapter
                repeat(adapter.count) { position ->
                    // Pages are tagged by FragmentPagerAdapter with the view pager's id
                    removeFragment(
                        findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.viewPager, position))
                    )
                }
            }

            fragment?.removeSelf()
        }
    }

    val downloadId by argumentLong("downloadId")
    private val torrentName by argumentString("torrentName")

    private fun setupPager(view: View) {
        requireView().findViewById<ViewPager>(R.id.viewPager)!!.apply {
            // With four pages, a limit of 4 keeps every page alive, so switching tabs does not
            // recreate them.
            offscreenPageLimit = 4
            adapter = tabAdapter

            onPageSelected {
                // Selecting a page stores its position through the view model, which echoes it
                // back as tabPosition.
                dispatchIntent(Update.IntUpdate(it))
            }
        }

        // Tabs are linked after the adapter is set, because setupWithViewPager builds its tabs
        // from that adapter.
        setupTabLayout(view)
        // Idle starts observing the stored tab position, and LongUpdate the all-files flag for
        // this download.
        dispatchIntent(Update.Idle)
        dispatchIntent(Update.LongUpdate(downloadId))
    }

    /**
     * Where isTabZero() holds, stop and start show and selection is hidden; on other pages this
     * flips, and isAllFilesSelected picks select or deselect. Before the first state nothing
     * changes.
     */
    private fun Menu.updateMenuItems() {
        getState()?.let {
            val isTabZero = it.isTabZero()

            val selectItem = findItem(R.id.select_all_item)
            val deselectItem = findItem(R.id.deselect_all_item)
            val stopItem = findItem(R.id.stop_all_item)
            val startItem = findItem(R.id.start_all_item)

            selectItem.isVisible = false
            deselectItem.isVisible = false
            stopItem.isVisible = isTabZero
            startItem.isVisible = isTabZero

            if (!isTabZero) {
                getState()?.apply {
                    val isAllFilesSelected = isAllFilesSelected
                    selectItem.isVisible = !isAllFilesSelected
                    deselectItem.isVisible = isAllFilesSelected
                }
            }
        }
    }

    private fun setupTabLayout(view: View) {
        try {
            // A tab layout inside this view is preferred, with findView on R.id.tab_layout as
            // fallback; a RuntimeException while linking is ignored, leaving the pager without tab
            // headers.
            if (view.findViewById<TabLayout?>(R.id.tabLayout) != null) {
                view.findViewById<TabLayout>(R.id.tabLayout)
            } else {
                findView<TabLayout>(R.id.tab_layout)
            }?.setupWithViewPager(requireView().findViewById(R.id.viewPager))
        } catch (e: RuntimeException) {
        }
    }

    override fun onSubscriptionReceived(subscription: Marker) {
        // In landscape the details are torn down in place through the child manager; otherwise
        // navigateBack leaves the screen.
        if (subscription == Marker.Default) {
            if (isLandscape)
                childFragmentManager.removeDetails(this)
            else
                navigateBack()
        }
    }

    /**
     * Built on first use and kept while the fragment lives, so it outlives the view; onViewCreated
     * checks its count to avoid adding pages twice.
     */
    private val tabAdapter: TabPagerAdapter by lazy {
        TabPagerAdapter(childFragmentManager)
    }

    override fun createViewModel(): DownloadDetailsViewModel =
        getViewModel<DownloadDetailsViewModel>()

    override fun renderState(state: DownloadInformationTabViewState) {
        // Only position 1 is pushed to the pager, without animation; the currentItem check skips
        // jumping to the page already shown.
        if (state.tabPosition == 1) {
            val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)!!
            if (viewPager.currentItem != 1) {
                viewPager.setCurrentItem(1, false)
            }
        }

        // On portrait-only setups in landscape, showing page 1 also requests portrait.
        if (state.tabPosition == 1 && isPortraitOnly && isLandscape)
            setRequestedPortrait(true)

        // The menu can still be null here; Menu.onCreated applies the same update once it exists.
        menu.also {
            if (it != null) {
                it.updateMenuItems()
            }
        }
    }

    override fun Menu.onCreated() {
        updateMenuItems()
    }

    override fun Menu.onItemSelected(item: MenuItem) {
        when (item.itemId) {
            R.id.play_item, R.id.start_all_item -> dispatchIntent(Update.TimestampUpdate(downloadId))
            R.id.pause_item, R.id.stop_all_item -> dispatchIntent(Update.DurationUpdate(downloadId))
            // The dialog's boolean becomes the enabled flag, passed as whole to removeTorrents;
            // without a context nothing happens.
            R.id.delete_item -> context?.let {
                it.showDeleteConfirmationDialog { enabled ->
                    dispatchIntent(Update.TimedEnabledUpdate(downloadId, enabled))
                }
            }
            // True for select all, false for deselect all.
            R.id.select_all_item, R.id.deselect_all_item -> dispatchIntent(Update.TimedFlagUpdate(downloadId, item.itemId == R.id.select_all_item))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (tabAdapter.count == 0) {
            tabAdapter.addFragment(DownloadDetailFragment.newInstance(downloadId), getString(R.string.tab_details))
            tabAdapter.addFragment(TorrentFilesFragment.newInstance(downloadId), getString(R.string.tab_files))
            tabAdapter.addFragment(PeersFragment.newInstance(downloadId), getString(R.string.tab_peers))
            tabAdapter.addFragment(TrackersFragment.newInstance(downloadId), getString(R.string.tab_trackers))
        }
        setupPager(view)

        // The tracker is initialised only on first creation, not after a restore.
        savedInstanceState.runIfNull {
            App.defTracker.init("TorrentDetails")
        }

        requireView().findViewById<TextView>(R.id.headerText)?.text = getString(R.string.files_tab_header, torrentName)
    }

    fun removeSelf() {
        // Clears the pager's views, then removes this fragment through its own manager; with no
        // manager no removal happens.
        requireView().findViewById<ViewPager>(R.id.viewPager)!!.removeAllViews()

        fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }
}
