// Stands in for jlibtorrent's PieceIndexBitfield (com.frostwire.jlibtorrent.PieceIndexBitfield).
package com.frostwire.jlibtorrent;

import java.util.BitSet;

/** Which pieces of a torrent are downloaded and checked. */
public final class PieceIndexBitfield {
    private final BitSet bits;

    PieceIndexBitfield(BitSet bits) {
        this.bits = (BitSet) bits.clone();
    }

    public boolean getBit(int index) {
        return index >= 0 && bits.get(index);
    }
}
