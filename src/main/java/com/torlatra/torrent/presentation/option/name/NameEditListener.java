package com.torlatra.torrent.presentation.option.name;

import org.jetbrains.annotations.NotNull;

public interface NameEditListener {
    void setTitle(@NotNull String title);

    /**
     * Any int may be passed, because the interface sets no range.
     */
    void setIndex(int index);
}
