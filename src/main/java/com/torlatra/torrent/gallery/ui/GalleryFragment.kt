/*
 * Hosts two video lists, in progress and completed, either as tabs of a ViewPager or, when the
 * layout has no pager, in two separate frames. User actions become GalleryIntent values sent
 * through dispatchIntent, and renderState applies the resulting tab position back to the pager.
 * Sort menu choices are forwarded as intents rather than handled here. On phone-sized screens the
 * sort actions move into the overflow menu.
 */
package com.torlatra.torrent.gallery.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torlatra.core.common.extension.onPageSelected
import com.torlatra.core.common.util.isPhoneScreen
import com.torlatra.torrent.R
import com.torlatra.torrent.di.SortBy
import com.torlatra.torrent.presentation.ui.base.mvi.BaseFragment
import com.torlatra.torrent.presentation.ui.base.mvi.EmptyState
import com.torlatra.torrent.dialog.TabPagerAdapter
import com.torlatra.torrent.gallery.state.GalleryIntent
import com.torlatra.torrent.gallery.state.GalleryViewState
import org.koin.androidx.viewmodel.ext.android.getViewModel

class GalleryFragment : BaseFragment<GalleryIntent, GalleryViewState, EmptyState>(R.layout.fragment_gallery, R.menu.menu_gallery) {
    companion object {
        fun newInstance() = GalleryFragment()
    }

    /**
     * Created lazily with childFragmentManager and kept for the fragment's lifetime, so it
     * outlives a recreated view and still holds the earlier pages.
     */
    private val adapter by lazy {
        TabPagerAdapter(childFragmentManager)
    }

    private fun setupViewPager() {
        requireView().findViewById<ViewPager?>(R.id.pager)?.apply {
            offscreenPageLimit = 2
            adapter = this@GalleryFragment.adapter

            onPageSelected { dispatchIntent(GalleryIntent.TabSelected(it)) }

            requireView().findViewById<TabLayout?>(R.id.tabs)?.setupWithViewPager(this)
        }

        // Sent after the page listener is attached, so the stored tab position that Init loads
        // comes back through renderState.
        dispatchIntent(GalleryIntent.Init)
    }

    override fun Menu.onCreated() {
        context?.let {
            if (it.isPhoneScreen()) {
                findItem(R.id.sort).apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                    subMenu?.clearHeader()
                }
                findItem(R.id.sort_direction).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    override fun Menu.onItemSelected(item: MenuItem) {
        when (item.itemId) {
            R.id.sort_by_date -> dispatchIntent(GalleryIntent.SortChanged(SortBy.DATE))
            R.id.sort_by_name -> dispatchIntent(GalleryIntent.SortChanged(SortBy.NAME))
            R.id.sort_by_size -> dispatchIntent(GalleryIntent.SortChanged(SortBy.SIZE))
            // The direction item carries no direction of its own; it asks the view model to flip
            // the current order.
            R.id.sort_direction -> dispatchIntent(GalleryIntent.Refresh)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.init(titleRes = R.string.menu_string_video)

        // New child instances are built on every view creation but used only when the adapter is
        // empty or the frames hold nothing yet.
        val run = com.torlatra.torrent.gallery.ui2.GalleryFragment.newInstance(true)
        val completed = com.torlatra.torrent.gallery.ui2.GalleryFragment.newInstance(false)

        if (requireView().findViewById<ViewPager?>(R.id.pager) != null) {
            // Guards against adding duplicate tabs when the view is recreated and the retained
            // adapter already has both pages.
            if (adapter.count == 0) {
                adapter.addFragment(run, getString(R.string.in_progress))
                adapter.addFragment(completed, getString(R.string.completed))
            }

            setupViewPager()
        } else if (childFragmentManager.findFragmentById(R.id.in_progress_frame) == null) {
            // Layout without a pager: each list goes into its own frame
            childFragmentManager
                .beginTransaction()
                .add(R.id.in_progress_frame, run, null)
                .add(R.id.complete_frame, completed, null)
                .commit()
        }
    }

    override fun renderState(state: GalleryViewState) {
        view?.findViewById<ViewPager?>(R.id.pager)?.apply {
            val tabPosition = state.tabPosition
            // Only tab 1 is forced; a state of 0 never moves the pager. Example: a stored position
            // of 1 with currentItem 0 jumps to page 1 without animation.
            if (tabPosition == 1) {
                if (currentItem != 1) {
                    setCurrentItem(tabPosition, false)
                }
            }
        }
    }

    override fun createViewModel(): GalleryViewModel = getViewModel()
}
