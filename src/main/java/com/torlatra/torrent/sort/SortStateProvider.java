package com.torlatra.torrent.sort;

import com.torlatra.torrent.di.SortBy;

import io.reactivex.subjects.BehaviorSubject;
import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface SortStateProvider {
    /**
     * Subject which produces pairs of a SortBy value and a boolean flag.
     *
     * @return Subject which produces pairs of a SortBy value and a boolean flag.
     */
    @NotNull
    BehaviorSubject<Pair<SortBy, Boolean>> observeSortState();
}
