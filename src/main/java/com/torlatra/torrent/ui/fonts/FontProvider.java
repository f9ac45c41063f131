package com.torlatra.torrent.ui.fonts;

import android.graphics.Typeface;

import org.jetbrains.annotations.NotNull;

/**
 * Предоставляет шрифты
 */
public interface FontProvider {
    /**
     * Шрифт для обычного начертания
     */
    @NotNull Typeface getRegularTypeface();

    /**
     * Шрифт для жирного начертания
     */
    @NotNull Typeface getBoldTypeface();
}
