/*
 * Declares navigation and status callbacks for screens, plus DefaultImpls helpers that fill in
 * omitted arguments before calling the interface method. A caller passes a bitmask of the omitted
 * arguments and a marker that must be null.
 */
package com.torlatra.torrent.main;

import com.torlatra.torrent.filemanager2.FileManagerMode;
import com.torlatra.torrent.presentation.ui.navigation.Screen;

import org.jetbrains.annotations.NotNull;

public interface FileManagerNavigator {

    void navigateToFileManager(@NotNull
    FileManagerMode mode, @NotNull
    String path);

    void showMessage(@NotNull
    String message);

    void navigateToSettingsMain(boolean clearStack);

    void onFinish();

    void onTorrentStatus(long downloadId, @NotNull
    String status);

    void onDismiss();

    /**
     * Opens screen on top of the current one.
     */
    void navigateTo(@NotNull Screen screen);

    /**
     * Вызовы с аргументами по умолчанию: биты mask отмечают аргументы, которые не переданы
     */
    final class DefaultImpls {
        /**
         * Bit value 2 in mask marks path as omitted, so a call with mask 2 reaches
         * navigateToFileManager(mode, "") whatever path was passed, while mask 0 forwards path
         * unchanged.
         */
        public static void navigateToFileManagerWithDefaults(FileManagerNavigator navigator, FileManagerMode mode, String path, int mask, Object marker) {
            // A non-null marker is refused with an exception before any navigation happens.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: navigateToFileManager");
            }
            navigator.navigateToFileManager(mode, (mask & 2) != 0 ? "" : path);
        }

        /**
         * Bit value 1 in mask marks clearStack as omitted: mask 1 forwards false, and mask 0
         * forwards the flag as given.
         */
        public static void navigateToSettingsMainWithDefaults(FileManagerNavigator navigator, boolean clearStack, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: navigateToSettingsMain");
            }
            navigator.navigateToSettingsMain((mask & 1) != 0 ? false : clearStack);
        }
    }

}
