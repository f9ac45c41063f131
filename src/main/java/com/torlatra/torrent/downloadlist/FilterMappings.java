package com.torlatra.torrent.downloadlist;

/**
 * Ordinal lookup table used when switching over {@link TorrentFilter}.
 */
public final class FilterMappings {
    /**
     * Indexed by TorrentFilter.ordinal(). The four CHILD_* tabs map to 1 to 4, and other constants
     * stay 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TorrentFilter.values().length];

    static {
        $EnumSwitchMapping$0[TorrentFilter.CHILD_ALL_TORRENTS.ordinal()] = 1;
        $EnumSwitchMapping$0[TorrentFilter.CHILD_DOWNLOADING_TORRENTS.ordinal()] = 2;
        $EnumSwitchMapping$0[TorrentFilter.CHILD_COMPLETED_TORRENTS.ordinal()] = 3;
        $EnumSwitchMapping$0[TorrentFilter.CHILD_PAUSED_TORRENTS.ordinal()] = 4;
    }
}
