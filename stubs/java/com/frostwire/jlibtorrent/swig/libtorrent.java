// Stands in for jlibtorrent's swig class libtorrent (com.frostwire.jlibtorrent.swig.libtorrent).
package com.frostwire.jlibtorrent.swig;

/** Free functions of libtorrent. */
public class libtorrent {
    /** The libtorrent version this API follows. */
    public static String version() {
        return "1.2.0.0";
    }

    /** The magnet link of a torrent: its info-hash, name and trackers. */
    public static String make_magnet_uri(torrent_handle handle) {
        return handle.magnetUri();
    }
}
