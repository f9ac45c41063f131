package com.torlatra.torrent.screen.downloaddetails;

/**
 * Receives the short link made for a download's magnet link.
 */
public interface ShortLinkListener {
    void onShortLinkReady(String shortLink);
}
