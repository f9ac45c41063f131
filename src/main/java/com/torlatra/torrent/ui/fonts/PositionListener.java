/*
 * Has a single method, so a lambda can receive the new index.
 */
package com.torlatra.torrent.ui.fonts;

@FunctionalInterface
public interface PositionListener {

    void onIndexChanged(int index);

}
