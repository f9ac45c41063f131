/*
 * Keeps two static arrays, indexed by StorageType ordinal and filled once at class load, that
 * assign each of five storage types a case number from 1 to 5.
 */
package com.torlatra.torrent.dialog;

import com.torlatra.torrent.callbacks.StorageType;

// Ordinal-to-branch tables used by switches over StorageType.
public final class StorageTypeMapping {
    /**
     * Sized from values(), so every ordinal has a slot. Any constant not assigned below reads as
     * 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[StorageType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        StorageType folderType = StorageType.DEFAULT_FOLDER;
        $EnumSwitchMapping$0[folderType.ordinal()] = 1;
        StorageType sdType = StorageType.SD_CARD;
        $EnumSwitchMapping$0[sdType.ordinal()] = 2;
        StorageType usbType = StorageType.USB_STORAGE;
        $EnumSwitchMapping$0[usbType.ordinal()] = 3;
        StorageType internalType = StorageType.INTERNAL_STORAGE;
        $EnumSwitchMapping$0[internalType.ordinal()] = 4;
        StorageType downloadFolderType = StorageType.INTERNAL_DOWNLOAD_FOLDER;
        $EnumSwitchMapping$0[downloadFolderType.ordinal()] = 5;
        // Filled after the first table with the same assignments, for example SD_CARD gets 2 and
        // INTERNAL_DOWNLOAD_FOLDER gets 5 in both.
        $EnumSwitchMapping$1 = new int[StorageType.values().length];
        $EnumSwitchMapping$1[folderType.ordinal()] = 1;
        $EnumSwitchMapping$1[sdType.ordinal()] = 2;
        $EnumSwitchMapping$1[usbType.ordinal()] = 3;
        $EnumSwitchMapping$1[internalType.ordinal()] = 4;
        $EnumSwitchMapping$1[downloadFolderType.ordinal()] = 5;
    }
}
