package com.torlatra.torrent.addtorrent;

import com.torlatra.torrent.add.AddTorrentResult;
import com.torlatra.torrent.addtorrent.main.StartResult;

/**
 * Таблицы соответствия для switch по результатам добавления и запуска торрента
 */
public final class TorrentAddResultMapping {

    /**
     * Maps AddTorrentResult ordinals to case numbers 1 to 3. The array is sized from values(), so
     * a newly added constant gets a slot left at 0, which matches no case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AddTorrentResult.values().length];

    /**
     * Assigned inside the static block, after the first table is filled.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[AddTorrentResult.TORRENT_ADDED.ordinal()] = 1;
        $EnumSwitchMapping$0[AddTorrentResult.TORRENT_NOT_ADDED.ordinal()] = 2;
        $EnumSwitchMapping$0[AddTorrentResult.TORRENT_ALREADY_DOWNLOADED.ordinal()] = 3;
        // All seven StartResult constants get cases 1 to 7. The combined size-and-space
        // result has its own case 7, apart from 5 and 6.
        $EnumSwitchMapping$1 = new int[StartResult.values().length];
        $EnumSwitchMapping$1[StartResult.TORRENT_STARTED.ordinal()] = 1;
        $EnumSwitchMapping$1[StartResult.PATH_TO_WRITE_UNAVAILABLE.ordinal()] = 2;
        $EnumSwitchMapping$1[StartResult.NOT_HAVE_PERMISSION_TO_WRITE.ordinal()] = 3;
        $EnumSwitchMapping$1[StartResult.NO_FILES_SELECTED.ordinal()] = 4;
        $EnumSwitchMapping$1[StartResult.NOT_SUPPORTED_FILE_SIZE.ordinal()] = 5;
        $EnumSwitchMapping$1[StartResult.NOT_ENOUGH_FREE_SPACE.ordinal()] = 6;
        $EnumSwitchMapping$1[StartResult.NOT_SUPPORTED_FILE_SIZE_AND_NOT_ENOUGH_FREE_SPACE.ordinal()] = 7;
    }

}
