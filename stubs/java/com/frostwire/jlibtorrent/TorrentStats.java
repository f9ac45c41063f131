// Stands in for jlibtorrent's TorrentStats (com.frostwire.jlibtorrent.TorrentStats).
package com.frostwire.jlibtorrent;

/** Sample history of one torrent; holds the torrent's hash and how many samples it keeps. */
public final class TorrentStats {
    private final Sha1Hash infoHash;
    private final int maxSamples;

    public TorrentStats(Sha1Hash infoHash, int maxSamples) {
        if (maxSamples < 1) throw new IllegalArgumentException("maxSamples must be positive");
        this.infoHash = infoHash;
        this.maxSamples = maxSamples;
    }
}
