/*
 * Builds the master list fragment lazily from the subclass's adapter, with this fragment as its
 * callback, so one instance is created on the first getMasterFragment call and reused afterwards.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.masterdetail

import com.torlatra.torrent.presentation.ui.leanback.ui.master.LeanbackMasterFragment
import com.torlatra.torrent.presentation.ui.leanback.ui.master.item.MasterItem
import com.torlatra.torrent.presentation.ui.leanback.ui.master.item.MenuAdapter

abstract class MasterDetailFragment<T: MasterItem>: MasterDetailFragmentBase<T>() {

    private val masterListFragment: LeanbackMasterFragment<T> by lazy {
        LeanbackMasterFragment(createMasterAdapter(), this)
    }

    protected abstract fun createMasterAdapter(): MenuAdapter<T>

    override fun getMasterFragment(): LeanbackMasterFragment<T> = masterListFragment
}
