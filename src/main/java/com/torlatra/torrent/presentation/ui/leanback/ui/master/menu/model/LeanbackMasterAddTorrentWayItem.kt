package com.torlatra.torrent.presentation.ui.leanback.ui.master.menu.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.torlatra.torrent.R
import com.torlatra.torrent.presentation.ui.leanback.ui.master.item.MasterItem

/**
 * The ways of adding a torrent offered in the TV add-torrent menu, in menu order.
 */
enum class LeanbackMasterAddTorrentWayItem(
    @DrawableRes private val icon: Int,
    @StringRes private val text: Int
) : MasterItem {
    // A .torrent file picked from a storage
    STORAGE(R.drawable.folder, R.string.leanback_add_torrent_storage);

    override fun getIconRes(): Int = icon

    override fun getTextRes(): Int = text

    override fun getBackground(): Boolean = true
}
