package com.torlatra.torrent.downloadlist;

/**
 * Ordinal lookup table used when switching over {@link TorrentFilter}.
 */
public final class TorrentFilterMappings {
    /**
     * Holds the same values as FilterMappings, but in a separate array.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TorrentFilter.values().length];

    static {
        $EnumSwitchMapping$0[TorrentFilter.CHILD_ALL_TORRENTS.ordinal()] = 1;
        $EnumSwitchMapping$0[TorrentFilter.CHILD_DOWNLOADING_TORRENTS.ordinal()] = 2;
        $EnumSwitchMapping$0[TorrentFilter.CHILD_COMPLETED_TORRENTS.ordinal()] = 3;
        $EnumSwitchMapping$0[TorrentFilter.CHILD_PAUSED_TORRENTS.ordinal()] = 4;
    }
}
