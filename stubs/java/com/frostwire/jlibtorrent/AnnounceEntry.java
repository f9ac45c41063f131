// Stands in for jlibtorrent's AnnounceEntry (com.frostwire.jlibtorrent.AnnounceEntry).
package com.frostwire.jlibtorrent;

/** One tracker of a torrent. */
public final class AnnounceEntry {
    private final String url;

    public AnnounceEntry(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
