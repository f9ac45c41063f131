// Stands in for jlibtorrent's TorrentAlert (com.frostwire.jlibtorrent.alerts.TorrentAlert).
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.swig.torrent_alert;

/** An alert about one torrent. */
public class TorrentAlert<T extends torrent_alert> implements Alert<T> {
    private final T swig;
    private final AlertType type;
    private final TorrentHandle handle;

    /**
     * Type and handle are stored as passed; jlibtorrent derives both from the swig alert.
     */
    public TorrentAlert(T swig, AlertType type, TorrentHandle handle) {
        this.swig = swig;
        this.type = type;
        this.handle = handle;
    }

    @Override
    public final T swig() {
        return swig;
    }

    @Override
    public AlertType type() {
        return type;
    }

    public TorrentHandle handle() {
        return handle;
    }

    @Override
    public String toString() {
        return type + "(" + handle.name() + ")";
    }
}
