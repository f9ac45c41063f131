/*
 * Generic callback that takes a position and its holder and returns a boolean result.
 */
package com.torlatra.torrent.ui.fonts;

public interface ItemSelector<VH> {

    boolean onItemAction(int position, VH holder);

}
