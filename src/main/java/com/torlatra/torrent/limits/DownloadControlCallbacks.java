/*
 * Six no-argument callbacks, one for each download action such as start, retry or delete.
 */
package com.torlatra.torrent.limits;

public interface DownloadControlCallbacks {

    void onStartDownload();

    void onCancelDownload();

    void onRetry();

    void onClose();

    void onShare();

    void onDelete();

}
