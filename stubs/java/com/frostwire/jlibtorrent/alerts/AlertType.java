// Stands in for jlibtorrent's AlertType (com.frostwire.jlibtorrent.alerts.AlertType).
package com.frostwire.jlibtorrent.alerts;

/** The kinds of alert the stand-in session posts, with libtorrent's alert type numbers. */
public enum AlertType {
    TORRENT_DELETED(6),
    TORRENT_PAUSED(30),
    TORRENT_RESUMED(31),
    SAVE_RESUME_DATA(32),
    STATS(36),
    METADATA_RECEIVED(44),
    ADD_TORRENT(64),
    DHT_BOOTSTRAP(63),
    SESSION_STATS(70),
    DHT_STATS(77),
    PIECE_FINISHED(9);

    private final int swigValue;

    AlertType(int swigValue) {
        this.swigValue = swigValue;
    }

    public int swig() {
        return swigValue;
    }
}
