package com.torlatra.torrent.naming;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

/**
 * Declared non-null, so callers always receive an object and need no null check.
 */
public interface NameProvider {
    /**
     * Returns a subject which emits the name.
     */
    @NotNull
    BehaviorSubject<String> observeName();
}
