/*
 * Abstract base whose reset does nothing unless a subclass overrides it.
 */
package com.torlatra.torrent.data.torrent.status.base;

public abstract class TorrentStatusBase {
    public void reset() {
    }
}
