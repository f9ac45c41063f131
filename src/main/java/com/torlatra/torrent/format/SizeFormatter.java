package com.torlatra.torrent.format;

import org.jetbrains.annotations.NotNull;

public final class SizeFormatter {

    /**
     * Delegates to ByteSize.Factory with the given precision.
     */
    @NotNull
    public static final String formatSize(long size, int precision) {
        return ByteSize.Factory.of(size, precision).format();
    }

    /**
     * Вызов с аргументами по умолчанию: бит 2 в mask означает точность 3
     */
    public static String formatSizeWithDefaults(long size, int precision, int mask, Object marker) {
        // Only bit 2 matters: mask 2 with precision 0 formats with precision 3. The marker is
        // ignored.
        return formatSize(size, (mask & 2) != 0 ? 3 : precision);
    }

}
