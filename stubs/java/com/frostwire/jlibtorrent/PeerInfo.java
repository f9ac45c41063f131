// Stands in for jlibtorrent's PeerInfo (com.frostwire.jlibtorrent.PeerInfo).
package com.frostwire.jlibtorrent;

/** One peer a torrent is connected to. */
public class PeerInfo {
    /** libtorrent's peer_info flag for a peer that has every piece. */
    static final int SEED = 0x400;

    private final String ip;
    private final String client;
    private final int flags;
    private final byte source;
    private final int downSpeed;
    private final int upSpeed;

    PeerInfo(String ip, String client, int flags, byte source, int downSpeed, int upSpeed) {
        this.ip = ip;
        this.client = client;
        this.flags = flags;
        this.source = source;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
    }

    /** Address and port, as "1.2.3.4:6881". */
    public String ip() {
        return ip;
    }

    /** The client name read from the peer id, or "" when it does not follow a known style. */
    public String client() {
        return client;
    }

    public int flags() {
        return flags;
    }

    public byte source() {
        return source;
    }

    public int downSpeed() {
        return downSpeed;
    }

    public int upSpeed() {
        return upSpeed;
    }
}
