// Stands in for jlibtorrent's swig class torrent_flags_t (com.frostwire.jlibtorrent.swig.torrent_flags_t).
package com.frostwire.jlibtorrent.swig;

/** A set of torrent flag bits. */
public class torrent_flags_t {
    private final long bits;

    private torrent_flags_t(long bits) {
        this.bits = bits;
    }

    public torrent_flags_t() {
        this(0);
    }

    public static torrent_flags_t of(long bits) {
        return new torrent_flags_t(bits);
    }

    public long bits() {
        return bits;
    }

    public torrent_flags_t and_(torrent_flags_t other) {
        return new torrent_flags_t(bits & other.bits);
    }

    public boolean nonZero() {
        return bits != 0;
    }
}
