package com.torlatra.torrent.naming;

import org.jetbrains.annotations.NotNull;

/**
 * Declared non-null, so callers always receive an object and need no null check.
 */
public interface NameProvider {
    /**
     * Returns a subject which emits the name.
     */
    @NotNull
    g.b.r.a<String> observeName();
}
