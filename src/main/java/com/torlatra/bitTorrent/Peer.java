package com.torlatra.bitTorrent;

/**
 * A peer of a download as the engine reports it, under the engine's names: e holds its connection
 * flags (bits 0x01, 0x02, 0x04 and 0x08, which DownloadInfo counts) and f its state flags, where
 * 0x400 marks a peer that is transferring.
 */
public class Peer {

    public int e;
    public int f;

    public Peer(int e, int f) {
        this.e = e;
        this.f = f;
    }
}
