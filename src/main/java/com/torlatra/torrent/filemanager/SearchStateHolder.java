package com.torlatra.torrent.filemanager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SearchStateHolder {
    @NotNull
    g.b.r.a<Boolean> isLoading();

    /**
     * Both arguments are non-null, so pass an empty list rather than null.
     */
    void applyFilter(
            @NotNull String text,
            @NotNull List<String> extensions
    );
}
