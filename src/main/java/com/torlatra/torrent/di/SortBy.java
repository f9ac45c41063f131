/*
 * Sort keys; SortStateProvider pairs one with a boolean flag as sort state.
 */
package com.torlatra.torrent.di;

public enum SortBy {
    NAME,
    SIZE,
    DATE;
}
