// Stands in for jlibtorrent's swig class session (com.frostwire.jlibtorrent.swig.session).
package com.frostwire.jlibtorrent.swig;

/** The native session object of a SessionManager. */
public class session extends session_handle {
    public session(Object owner) {
        super(owner);
    }
}
