// Stands in for jlibtorrent's swig class byte_vector (com.frostwire.jlibtorrent.swig.byte_vector).
package com.frostwire.jlibtorrent.swig;

/** A vector of bytes. */
public class byte_vector {
    private final byte[] bytes;

    public byte_vector(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toBytes() {
        return bytes.clone();
    }
}
