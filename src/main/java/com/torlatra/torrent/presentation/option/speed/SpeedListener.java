package com.torlatra.torrent.presentation.option.speed;

public interface SpeedListener {

    /**
     * Progress is a plain int, and the interface sets no range for it. DownloadSettings passes the
     * minimum battery level in percent.
     */
    void setProgress(int progress);

    /**
     * DownloadSettings passes the power-only flag (download only while charging).
     */
    void setEnabled(boolean isEnabled);

    /**
     * DownloadSettings passes the Wi-Fi-only flag.
     */
    void setHidden(boolean isHidden);
}
