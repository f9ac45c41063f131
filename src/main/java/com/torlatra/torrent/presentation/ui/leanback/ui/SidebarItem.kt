/*
 * Sidebar entries pairing an icon with a colour resource; the sidebar maps layout rows to these
 * entries by index, so their order must match the rows.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui

import android.content.res.Resources
import androidx.annotation.ColorRes
import com.torlatra.torrent.R

enum class SidebarItem(
    val iconRes: Int,
    @ColorRes private val colorRes: Int) {

    TORRENTS(R.drawable.arrow_down_bold_circle, R.color.accent_light),
    VIDEO(R.drawable.play_scaled, R.color.purple),
    SETTINGS(R.drawable.settings, R.color.gray)
    ;

    fun getColor(resources: Resources) = resources.getColor(colorRes)

}
