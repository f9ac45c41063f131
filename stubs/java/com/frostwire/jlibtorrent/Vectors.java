// Stands in for jlibtorrent's Vectors (com.frostwire.jlibtorrent.Vectors).
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.byte_vector;

/** Conversions between libtorrent vectors and Java arrays. */
public final class Vectors {
    private Vectors() {
    }

    public static byte[] byte_vector2bytes(byte_vector v) {
        return v.toBytes();
    }
}
