/*
 * Immutable MasterItem that adds an index to the icon, text and background values. Equality,
 * hashing and toString all cover the same four fields, so items built from equal arguments act as
 * the same key in hash-based collections.
 */
package com.torlatra.torrent.presentation.ui.leanback.ui.master.item.storage;

import com.torlatra.torrent.presentation.ui.leanback.ui.master.item.MasterItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LeanbackMasterStorageItem implements MasterItem {

    private final int index;
    private final int iconRes;
    private final int textRes;
    private final boolean background;

    public LeanbackMasterStorageItem(int index, int iconRes, int textRes, boolean background) {
        this.index = index;
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.background = background;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public int getTextRes() {
        return textRes;
    }
    public final int getIndex() {
        return this.index;
    }
    @Override
    public boolean equals(@Nullable Object other) {
        // All four fields must match; the instanceof check also returns false for null and for
        // other MasterItem types holding equal values.
        return this == other || other instanceof LeanbackMasterStorageItem && this.index == ((LeanbackMasterStorageItem)other).index && this.getIconRes() == ((LeanbackMasterStorageItem)other).getIconRes() && this.getTextRes() == ((LeanbackMasterStorageItem)other).getTextRes() && this.getBackground() == ((LeanbackMasterStorageItem)other).getBackground();
    }

    @Override
    public boolean getBackground() {
        return background;
    }
    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, with background counted as 1 or 0: index 1, icon 2,
        // text 3 and background true give ((1*31+2)*31+3)*31+1 = 31807; large resource values wrap
        // silently but stay consistent with equals.
        return ((this.index * 31 + this.getIconRes()) * 31 + this.getTextRes()) * 31 + (this.getBackground() ? 1 : 0);
    }

    @Override
    @NotNull
    public String toString() {
        return "LeanbackMasterStorageItem(index=" + this.index + ", iconRes=" + this.getIconRes() + ", textRes=" + this.getTextRes() + ", background=" + this.getBackground() + ")";
    }
}
