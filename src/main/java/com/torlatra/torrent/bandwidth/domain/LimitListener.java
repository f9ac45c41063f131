package com.torlatra.torrent.bandwidth.domain;

public interface LimitListener {
    /**
     * Limits and priority are plain ints, and the interface sets no range or unit.
     */
    void setDownloadLimit(int limit);

    void setUploadLimit(int limit);

    void setPriority(int priority);
}
