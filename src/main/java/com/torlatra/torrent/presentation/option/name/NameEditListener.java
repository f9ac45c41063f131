package com.torlatra.torrent.presentation.option.name;

import org.jetbrains.annotations.NotNull;

public interface NameEditListener {
    /**
     * GeneralSettings passes the chosen language tag ("default", "en", "pt-BR", ...).
     */
    void setTitle(@NotNull String title);

    /**
     * Any int may be passed, because the interface sets no range. GeneralSettings passes the
     * maximum number of active downloads.
     */
    void setIndex(int index);
}
