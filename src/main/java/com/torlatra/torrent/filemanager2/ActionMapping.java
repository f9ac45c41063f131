/*
 * Precomputes a table from FileManagerMode ordinal to case number, filled once in the static
 * initializer, so that switches on the mode can use the fixed cases 1 to 4.
 */
package com.torlatra.torrent.filemanager2;

/**
 * Таблица соответствия для switch по режиму файлового менеджера
 */
public final class ActionMapping {

    /**
     * A mode that gets no assignment below keeps 0 and matches no case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[FileManagerMode.values().length];

    static {
        $EnumSwitchMapping$0[FileManagerMode.ADD_TORRENT.ordinal()] = 1;
        $EnumSwitchMapping$0[FileManagerMode.SELECT_DEFAULT.ordinal()] = 2;
        $EnumSwitchMapping$0[FileManagerMode.SELECT_DESTINATION.ordinal()] = 3;
        $EnumSwitchMapping$0[FileManagerMode.CREATE_TORRENT.ordinal()] = 4;
    }

}
