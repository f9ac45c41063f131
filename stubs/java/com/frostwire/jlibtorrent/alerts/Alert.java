// Stands in for jlibtorrent's Alert (com.frostwire.jlibtorrent.alerts.Alert).
package com.frostwire.jlibtorrent.alerts;

/** Something that happened in a session, handed to its AlertListeners. */
public interface Alert<T extends com.frostwire.jlibtorrent.swig.alert> {
    T swig();

    AlertType type();
}
