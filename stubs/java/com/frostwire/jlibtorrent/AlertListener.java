// Stands in for jlibtorrent's AlertListener (com.frostwire.jlibtorrent.AlertListener).
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.alerts.Alert;

public interface AlertListener {
    /** Swig values of the alert types wanted, or null for every type. */
    int[] types();

    void alert(Alert<?> alert);
}
