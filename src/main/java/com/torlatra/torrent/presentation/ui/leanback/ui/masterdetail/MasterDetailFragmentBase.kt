/*
 * Hosts a details pane and an optional master list in two frames of one layout. On attach it
 * creates a fragment stack for each frame, always pushes the details fragment, and pushes a master
 * fragment only when the subclass returns one. The item callbacks default to doing nothing.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.masterdetail

import android.view.View
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterViewFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.MasterCallback
import com.torlatra.torrent.ui.permissions.FragmentContainer
import com.torlatra.torrent.ui.permissions.ViewFragment

abstract class MasterDetailFragmentBase<T>: ViewFragment(), MasterCallback<T> {

    override val layoutRes: Int
        get() = layoutId

    private val layoutId: Int
        get() = R.layout.leanback_fragment_general

    private lateinit var detailsFragmentManager: FragmentContainer
    private lateinit var masterFragmentManager: FragmentContainer

    /**
     * Both stacks are lateinit, so they must be created here before anything touches them. The
     * master frame is made visible only when a master fragment exists.
     */
    override fun onAttached() {
        detailsFragmentManager = createStack(R.id.leanback_general_details_frame)
        masterFragmentManager = createStack(R.id.leanback_general_master_frame)

        detailsFragmentManager.push(getDetailsFragment())

        getMasterFragment()?.let { fragment ->
            masterFragmentManager.frame.visibility = View.VISIBLE
            masterFragmentManager.push(fragment)
        }
    }

    override fun onCleared() {
        // Empty
    }

    protected abstract fun getDetailsFragment(): ViewFragment
    protected abstract fun getMasterFragment(): LeanbackMasterViewFragment<T>?

    override fun onItemAdded(item: T) {

    }

    /**
     * By default no item may be removed.
     */
    override fun canRemove(item: T): Boolean = false

    override fun onItemRemoved(item: T) {

    }

    override fun onItemClick(item: T) {

    }

    override fun onItemFocus(item: T) {

    }

    /**
     * Long clicks are not handled unless a subclass overrides this.
     */
    override fun onItemLongClick(item: T): Boolean = false

}
