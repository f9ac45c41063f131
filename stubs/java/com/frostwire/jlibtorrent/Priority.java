// Stands in for jlibtorrent's Priority (com.frostwire.jlibtorrent.Priority).
package com.frostwire.jlibtorrent;

/** File download priority; IGNORE means the file is not downloaded. */
public enum Priority {
    IGNORE(0),
    NORMAL(4),
    SEVEN(7);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int swig() {
        return value;
    }

    static Priority fromSwig(int value) {
        if (value <= 0) return IGNORE;
        return value >= 7 ? SEVEN : NORMAL;
    }
}
