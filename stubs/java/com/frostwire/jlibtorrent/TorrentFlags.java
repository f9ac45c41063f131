// Stands in for jlibtorrent's TorrentFlags (com.frostwire.jlibtorrent.TorrentFlags).
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.torrent_flags_t;

/** Torrent flag bits, with libtorrent's values. */
public final class TorrentFlags {
    public static final torrent_flags_t PAUSED = torrent_flags_t.of(1L << 4);
    public static final torrent_flags_t SEQUENTIAL_DOWNLOAD = torrent_flags_t.of(1L << 9);

    private TorrentFlags() {
    }
}
