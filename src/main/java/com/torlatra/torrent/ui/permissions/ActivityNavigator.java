/*
 * Groups actions that need an Activity: opening a file chooser or a file manager, and looking up a
 * permission request code and its callback fragment, which may be null.
 */
package com.torlatra.torrent.ui.permissions;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActivityNavigator {

    void openFileChooser(@NotNull
    Activity activity, @NotNull
    ViewFragment fragmentWithPermissionCallback);

    void openFileManager(@NotNull
    Activity activity);

    int getPermissionRequestCode(@NotNull
    Activity activity);

    @Nullable
    ViewFragment getPermissionCallback(@NotNull
    Activity activity);

}
