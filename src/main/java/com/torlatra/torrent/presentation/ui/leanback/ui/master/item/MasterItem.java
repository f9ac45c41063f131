/*
 * Contract for items that supply an icon resource, a text resource and a background flag.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master.item;

public interface MasterItem {
    int getIconRes();
    int getTextRes();
    boolean getBackground();
}
