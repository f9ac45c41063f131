/*
 * Both sort interfaces return this one subject, so a pair pushed through either reaches
 * subscribers of both.
 */
package com.torlatra.torrent.di

import com.torlatra.torrent.files.tree.SortOrderSource
import com.torlatra.torrent.sort.SortStateProvider
import io.reactivex.subjects.BehaviorSubject

class ChangeStateHolder : SortOrderSource, SortStateProvider {
    /**
     * Starts empty; each new subscriber first gets the latest pair.
     */
    private val subject = BehaviorSubject.create<Pair<SortBy, Boolean>>()

    override fun observeSortOrder(): BehaviorSubject<Pair<SortBy, Boolean>> {
        return subject
    }

    override fun observeSortState(): BehaviorSubject<Pair<SortBy, Boolean>> {
        return observeSortOrder()
    }
}
