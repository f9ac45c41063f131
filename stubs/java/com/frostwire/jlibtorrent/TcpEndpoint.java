// Stands in for jlibtorrent's TcpEndpoint (com.frostwire.jlibtorrent.TcpEndpoint).
package com.frostwire.jlibtorrent;

/** A peer address handed to SessionManager.download. */
public final class TcpEndpoint {
    private final String address;
    private final int port;

    public TcpEndpoint(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public String address() {
        return address;
    }

    public int port() {
        return port;
    }
}
