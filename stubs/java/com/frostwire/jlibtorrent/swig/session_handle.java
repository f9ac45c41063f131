// Stands in for jlibtorrent's swig class session_handle (com.frostwire.jlibtorrent.swig.session_handle).
package com.frostwire.jlibtorrent.swig;

/** Points at a running session; the Java session behind it does the work. */
public class session_handle {
    private final Object owner;

    protected session_handle(Object owner) {
        this.owner = owner;
    }

    public Object owner() {
        return owner;
    }
}
