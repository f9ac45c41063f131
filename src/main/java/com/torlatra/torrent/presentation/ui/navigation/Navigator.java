/*
 * Contract with two navigation actions: going back and going to the top.
 */
package com.torlatra.torrent.presentation.ui.navigation;

public interface Navigator {
    void onBack();
    void onTop();
}
