package com.torlatra.torrent.drawermenu

import android.annotation.SuppressLint
import com.mikepenz.materialdrawer.r.h_2
import com.mikepenz.materialdrawer.r.i.b
import com.torlatra.torrent.R
import com.torlatra.torrent.downloadlist.TorrentFilter

/**
 * Items appear in this order: all, downloading, completed, paused.
 */
fun createDrawerItems(): Array<b<*>> {
    val itemColor = com.mikepenz.materialdrawer.o.a()
        .apply {
            f(R.color.gray_light)
            h(R.color.black)
            g(3)
        }

    // The first item gets its own default color holder. The other three share the single itemColor
    // instance, so changing it affects all three.
    return arrayOf<b<*>>(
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

/**
 * Color resource ids are passed as plain Ints, which the ResourceAsColor lint check would
 * otherwise flag.
 */
@SuppressLint("ResourceAsColor")
private fun createMenuItem(
    filter: TorrentFilter,
    labelRes: Int,
    textRes: Int,
    iconRes: Int,
    iconColorRes: Int,
    textColorRes: Int,
    colorHolder: com.mikepenz.materialdrawer.o.a = com.mikepenz.materialdrawer.o.a()
): h_2 {
    // The filter's valueAsLong is the only thing that ties an item to its filter. iconColorRes is
    // passed to two setters.
    return h_2()
        .apply {
            C(filter.valueAsLong)
            R(labelRes)
            E(textRes)
            O(iconRes)
            Q(true)
            P(iconColorRes)
            D(textColorRes)
            S(iconColorRes)
            b0(colorHolder)
        }
}
