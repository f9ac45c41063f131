/*
 * Builds two identical ordinal tables for SortBy, in which NAME, SIZE and DATE map to 1, 2 and 3
 * and any other constant stays 0.
 */
package com.torlatra.torrent.files.tree;

import com.torlatra.torrent.di.SortBy;

/**
 * Ordinal lookup tables used when switching over {@link SortBy}.
 */
public final class SortMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[SortBy.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        SortBy byName = SortBy.NAME;
        $EnumSwitchMapping$0[byName.ordinal()] = 1;
        SortBy bySize = SortBy.SIZE;
        $EnumSwitchMapping$0[bySize.ordinal()] = 2;
        SortBy byDate = SortBy.DATE;
        $EnumSwitchMapping$0[byDate.ordinal()] = 3;
        // The second table is created only after the first is filled, and it receives the same
        // three values.
        $EnumSwitchMapping$1 = new int[SortBy.values().length];
        $EnumSwitchMapping$1[byName.ordinal()] = 1;
        $EnumSwitchMapping$1[bySize.ordinal()] = 2;
        $EnumSwitchMapping$1[byDate.ordinal()] = 3;
    }
}
