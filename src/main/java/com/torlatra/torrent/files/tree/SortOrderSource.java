/*
 * Streams the sort key paired with a Boolean flag as Observable Pair values.
 */
package com.torlatra.torrent.files.tree;

import com.torlatra.torrent.di.SortBy;

import io.reactivex.Observable;
import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface SortOrderSource {
    @NotNull
    Observable<Pair<SortBy, Boolean>> observeSortOrder();
}
