// Stands in for jlibtorrent's swig class torrent_alert (com.frostwire.jlibtorrent.swig.torrent_alert).
package com.frostwire.jlibtorrent.swig;

/** The native side of an alert about one torrent. */
public class torrent_alert extends alert {
}
