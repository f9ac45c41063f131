// Stands in for jlibtorrent's swig class torrent_handle (com.frostwire.jlibtorrent.swig.torrent_handle).
package com.frostwire.jlibtorrent.swig;

import java.util.function.Supplier;

/** Points at one torrent of a session; gives the torrent's magnet link. */
public class torrent_handle {
    private final Supplier<String> magnet;

    public torrent_handle(Supplier<String> magnet) {
        this.magnet = magnet;
    }

    String magnetUri() {
        return magnet.get();
    }
}
