/*
 * Table from libtorrent alert type to a small case number, indexed by each AlertType's ordinal, so
 * a switch on alert type can branch on plain ints.
 */
package com.torlatra.torrent.session;

/**
 * Maps alert types to switch indexes.
 */
public final class AlertMapping {
    /**
     * Sized to the number of AlertType constants, so every ordinal is a valid index; types not
     * listed below keep Java's default 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[com.frostwire.jlibtorrent.alerts.AlertType.values().length];

    static {
        // Ten types get 1 through 10 in this order; for example STATS maps to 2, while any
        // unlisted type reads as 0 and matches no case.
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.SAVE_RESUME_DATA.ordinal()] = 1;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.STATS.ordinal()] = 2;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.ADD_TORRENT.ordinal()] = 3;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.TORRENT_PAUSED.ordinal()] = 4;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.TORRENT_RESUMED.ordinal()] = 5;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.TORRENT_DELETED.ordinal()] = 6;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.METADATA_RECEIVED.ordinal()] = 7;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.PIECE_FINISHED.ordinal()] = 8;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.DHT_BOOTSTRAP.ordinal()] = 9;
        $EnumSwitchMapping$0[com.frostwire.jlibtorrent.alerts.AlertType.DHT_STATS.ordinal()] = 10;
    }
}
