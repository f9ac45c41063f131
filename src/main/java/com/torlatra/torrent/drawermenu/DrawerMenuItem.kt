/*
 * Lists the drawer's menu entries and checks whether an integer id belongs to the drawer menu.
 */
package com.torlatra.torrent.drawermenu

import com.torlatra.torrent.downloadlist.TorrentFilter

enum class DrawerMenuItem {
    ITEM_MENU_TORRENTS,
    ITEM_MENU_VIDEOS,
    ITEM_MENU_DISABLE_ADS,
    ITEM_MENU_DISABLE_ADS_DIVIDER,
    ITEM_MENU_SETTINGS,
    ITEM_MENU_QUIT,
    ITEM_MENU_SCHEDULER;

    companion object {
        /**
         * Returns true for ids 100 through 106 inclusive, or for any id TorrentFilter accepts; for
         * example, 106 passes, while 107 passes only as a valid filter value.
         */
        fun isValidMenuId(id: Int): Boolean {
            val firstFilterItemId = 100
            val lastFilterItemId = 106

            return (firstFilterItemId..lastFilterItemId).contains(id)
                    || TorrentFilter.isValidValue(id)
        }
    }
}
