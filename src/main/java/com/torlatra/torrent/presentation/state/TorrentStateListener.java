/*
 * Receives whether the empty-list message is visible, plus a load signal.
 */
package com.torlatra.torrent.presentation.state;

public interface TorrentStateListener {
    void setVisible(boolean isEmptyMessageVisible);

    void onLoad();
}
