package com.torlatra.bitTorrent;

/**
 * A peer of a download as the engine reports it, under the engine's names: e holds its connection
 * flags (bits 0x01, 0x02, 0x04 and 0x08, which DownloadInfo counts) and f its state flags, where
 * 0x400 marks a peer that is transferring.
 */
public class Peer {

    public int e;
    public int f;
    private String address;

    public Peer(int e, int f) {
        this.e = e;
        this.f = f;
    }

    /**
     * A peer the engine is connected to at address (its IP), with its flags.
     */
    public Peer(String address, int e, int f) {
        this(e, f);
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
