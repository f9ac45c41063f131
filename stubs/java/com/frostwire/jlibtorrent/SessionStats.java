// Stands in for jlibtorrent's SessionStats (com.frostwire.jlibtorrent.SessionStats).
package com.frostwire.jlibtorrent;

/** Session counters, refreshed by the session every second. */
public final class SessionStats {
    private volatile long dhtNodes;

    void update(long dhtNodes) {
        this.dhtNodes = dhtNodes;
    }

    /** Nodes in the DHT routing table. */
    public long dhtNodes() {
        return dhtNodes;
    }
}
