package com.torlatra.torrent.bandwidth.domain;

public interface LimitListener {
    /**
     * Limits and priority are plain ints, and the interface sets no range or unit. TransferSettings
     * passes the global maximum download speed in KiB/s (0 = unlimited).
     */
    void setDownloadLimit(int limit);

    /**
     * TransferSettings passes the global maximum upload speed in KiB/s (0 = unlimited).
     */
    void setUploadLimit(int limit);

    /**
     * TransferSettings passes the global connections limit.
     */
    void setPriority(int priority);
}
