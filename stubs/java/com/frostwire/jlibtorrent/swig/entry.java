// Stands in for jlibtorrent's swig class entry (com.frostwire.jlibtorrent.swig.entry).
package com.frostwire.jlibtorrent.swig;

/** A bencodable value (byte[]/String, Number, List or String-keyed Map). */
public class entry {
    private final Object value;

    public entry(Object value) {
        this.value = value;
    }

    public byte_vector bencode() {
        return new byte_vector(com.frostwire.jlibtorrent.Entry.encode(value));
    }
}
