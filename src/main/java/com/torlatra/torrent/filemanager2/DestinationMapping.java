/*
 * Fills two FileManagerMode lookup tables once at class load, each mapping a mode's ordinal to a
 * switch case number; the first table covers four modes and the second covers only three.
 */
package com.torlatra.torrent.filemanager2;

/**
 * Таблицы соответствия для switch по режиму файлового менеджера
 */
public final class DestinationMapping {

    public static final int[] $EnumSwitchMapping$0 = new int[FileManagerMode.values().length];

    /**
     * Assigned in the static block after the first table is filled, reusing the same mode locals
     * as its indices.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        FileManagerMode addTorrent = FileManagerMode.ADD_TORRENT;
        $EnumSwitchMapping$0[addTorrent.ordinal()] = 1;
        FileManagerMode selectDefault = FileManagerMode.SELECT_DEFAULT;
        $EnumSwitchMapping$0[selectDefault.ordinal()] = 2;
        FileManagerMode selectDestination = FileManagerMode.SELECT_DESTINATION;
        $EnumSwitchMapping$0[selectDestination.ordinal()] = 3;
        $EnumSwitchMapping$0[FileManagerMode.CREATE_TORRENT.ordinal()] = 4;
        // CREATE_TORRENT gets no entry in this table, so its slot keeps Java's default 0 and
        // matches none of cases 1 to 3.
        $EnumSwitchMapping$1 = new int[FileManagerMode.values().length];
        $EnumSwitchMapping$1[addTorrent.ordinal()] = 1;
        $EnumSwitchMapping$1[selectDefault.ordinal()] = 2;
        $EnumSwitchMapping$1[selectDestination.ordinal()] = 3;
    }

}
