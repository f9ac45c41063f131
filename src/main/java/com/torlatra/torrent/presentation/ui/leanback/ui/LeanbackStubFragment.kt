/*
 * Fragment that shows a placeholder icon over a coloured background, both taken from the given
 * SidebarItem.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui

import android.widget.ImageView
import com.torlatra.torrent.R
import com.torlatra.torrent.ui.permissions.ViewFragment

class LeanbackStubFragment(private val item: SidebarItem? = null) : ViewFragment() {

    override val layoutRes: Int = R.layout.leanback_fragment_stub

    private lateinit var background: ImageView
    private lateinit var icon: ImageView

    override fun onAttached() {
        background = findView(R.id.leanback_stub_background)
        icon = findView(R.id.leanback_stub_icon)
        // With no item, both views stay as the layout inflates them.
        item?.let {
            icon.setImageResource(it.iconRes)
            background.setBackgroundColor(it.getColor(appContext.resources))
        }
    }
}
