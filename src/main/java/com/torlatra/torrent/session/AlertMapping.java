package com.torlatra.torrent.session;

/**
 * Maps alert types to switch indexes.
 */
public final class AlertMapping {
    /**
     * Indexed by ordinal(); each slot holds a case number from 1 to 10. Constants not listed keep
     * 0 and match no case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[f.h.a.f0.d.values().length];

    static {
        $EnumSwitchMapping$0[f.h.a.f0.d.SAVE_RESUME_DATA.ordinal()] = 1;
        $EnumSwitchMapping$0[f.h.a.f0.d.STATS.ordinal()] = 2;
        $EnumSwitchMapping$0[f.h.a.f0.d.ADD_TORRENT.ordinal()] = 3;
        $EnumSwitchMapping$0[f.h.a.f0.d.TORRENT_PAUSED.ordinal()] = 4;
        $EnumSwitchMapping$0[f.h.a.f0.d.TORRENT_RESUMED.ordinal()] = 5;
        $EnumSwitchMapping$0[f.h.a.f0.d.TORRENT_DELETED.ordinal()] = 6;
        $EnumSwitchMapping$0[f.h.a.f0.d.METADATA_RECEIVED.ordinal()] = 7;
        $EnumSwitchMapping$0[f.h.a.f0.d.PIECE_FINISHED.ordinal()] = 8;
        $EnumSwitchMapping$0[f.h.a.f0.d.DHT_BOOTSTRAP.ordinal()] = 9;
        $EnumSwitchMapping$0[f.h.a.f0.d.DHT_STATS.ordinal()] = 10;
    }
}
