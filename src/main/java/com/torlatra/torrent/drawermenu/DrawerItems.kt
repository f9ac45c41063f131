/*
 * Builds the side drawer's four torrent filter entries. createDrawerItems passes each filter, with
 * its label, icon and colors, to createMenuItem. createMenuItem turns them into a
 * PrimaryDrawerItem whose identifier is the filter's long value, so a selected item can be matched
 * back to its filter. The downloading, completed and paused entries share one BadgeStyle instance,
 * while the first entry gets a fresh default one.
 */
package com.torlatra.torrent.drawermenu

import android.annotation.SuppressLint
import com.mikepenz.materialdrawer.holder.BadgeStyle
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.torlatra.torrent.R
import com.torlatra.torrent.downloadlist.TorrentFilter

fun createDrawerItems(): Array<IDrawerItem<*, *>> {
    // One badge style object is shared by three items: light gray with black text and 3 dp
    // corners.
    val itemColor = BadgeStyle()
        .apply {
            withColorRes(R.color.gray_light)
            withTextColorRes(R.color.black)
            withCornersDp(3)
        }

    return arrayOf<IDrawerItem<*, *>>(
        createMenuItem(
            filter = TorrentFilter.CHILD_ALL_TORRENTS,
            labelRes = R.string.filter_all_torrents,
            textRes = android.R.color.black,
            iconRes = R.drawable.asterisk,
            iconColorRes = R.color.gray_medium,
            textColorRes = R.color.accent_darktheme
        ),
        createMenuItem(
            filter = TorrentFilter.CHILD_DOWNLOADING_TORRENTS,
            labelRes = R.string.filter_downloading,
            textRes = android.R.color.black,
            iconRes = R.drawable.download,
            iconColorRes = R.color.gray_medium,
            textColorRes = R.color.accent_darktheme,
            colorHolder = itemColor
        ),
        createMenuItem(
            filter = TorrentFilter.CHILD_COMPLETED_TORRENTS,
            labelRes = R.string.filter_completed,
            textRes = android.R.color.black,
            iconRes = R.drawable.check,
            iconColorRes = R.color.gray_medium,
            textColorRes = R.color.accent_darktheme,
            colorHolder = itemColor
        ),
        createMenuItem(
            filter = TorrentFilter.CHILD_PAUSED_TORRENTS,
            labelRes = R.string.paused,
            textRes = android.R.color.black,
            iconRes = R.drawable.pause,
            iconColorRes = R.color.gray_medium,
            textColorRes = R.color.accent_darktheme,
            colorHolder = itemColor
        ))
}

@SuppressLint("ResourceAsColor")
private fun createMenuItem(
    filter: TorrentFilter,
    labelRes: Int,
    textRes: Int,
    iconRes: Int,
    iconColorRes: Int,
    textColorRes: Int,
    colorHolder: BadgeStyle = BadgeStyle()
): PrimaryDrawerItem {
    return PrimaryDrawerItem()
        .apply {
            // This identifier is the item's only link back to its filter, so each filter's value
            // must differ from the others in this list.
            withIdentifier(filter.valueAsLong)
            withName(labelRes)
            withTextColorRes(textRes)
            withIcon(iconRes)
            // Turns tinting on, so the normal and selected icon colors set below are applied to
            // the drawable.
            withIconTintingEnabled(true)
            withIconColorRes(iconColorRes)
            withSelectedTextColorRes(textColorRes)
            withSelectedIconColorRes(iconColorRes)
            // Callers that leave out colorHolder get a new default BadgeStyle for each item.
            withBadgeStyle(colorHolder)
        }
}
