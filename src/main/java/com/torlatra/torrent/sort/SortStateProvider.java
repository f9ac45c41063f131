package com.torlatra.torrent.sort;

import com.torlatra.torrent.di.SortBy;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface SortStateProvider {
    /**
     * Subject which produces pairs of a SortBy value and a boolean flag.
     *
     * @return Subject which produces pairs of a SortBy value and a boolean flag.
     */
    @NotNull
    g.b.r.a<Pair<SortBy, Boolean>> observeSortOrder2();
}
