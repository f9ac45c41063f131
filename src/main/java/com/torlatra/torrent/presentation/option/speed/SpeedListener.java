package com.torlatra.torrent.presentation.option.speed;

public interface SpeedListener {

    /**
     * Progress is a plain int, and the interface sets no range for it.
     */
    void setProgress(int progress);

    void setEnabled(boolean isEnabled);

    void setHidden(boolean isHidden);
}
