// Stands in for jlibtorrent's PeerRequest (com.frostwire.jlibtorrent.PeerRequest).
package com.frostwire.jlibtorrent;

/** A byte range of a torrent expressed as piece index, offset in the piece and length. */
public final class PeerRequest {
    private final int piece;
    private final int start;
    private final int length;

    PeerRequest(int piece, int start, int length) {
        this.piece = piece;
        this.start = start;
        this.length = length;
    }

    public int piece() {
        return piece;
    }

    @Override
    public String toString() {
        return "PeerRequest(piece=" + piece + ", start=" + start + ", length=" + length + ")";
    }
}
