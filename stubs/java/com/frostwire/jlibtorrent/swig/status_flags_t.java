// Stands in for jlibtorrent's swig class status_flags_t (com.frostwire.jlibtorrent.swig.status_flags_t).
package com.frostwire.jlibtorrent.swig;

/** Which optional parts a torrent status query fills in. */
public class status_flags_t {
    private final long bits;

    private status_flags_t(long bits) {
        this.bits = bits;
    }

    public static status_flags_t of(long bits) {
        return new status_flags_t(bits);
    }

    public long bits() {
        return bits;
    }
}
