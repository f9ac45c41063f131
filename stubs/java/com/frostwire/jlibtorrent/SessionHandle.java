// Stands in for jlibtorrent's SessionHandle (com.frostwire.jlibtorrent.SessionHandle).
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.session_handle;

/** Operations on a running session. */
public class SessionHandle {
    private final session_handle handle;

    public SessionHandle(session_handle handle) {
        this.handle = handle;
    }

    /** Takes the torrent out of its session; its files stay on disk. */
    public void removeTorrent(TorrentHandle torrent) {
        ((SessionManager) handle.owner()).remove(torrent);
    }
}
