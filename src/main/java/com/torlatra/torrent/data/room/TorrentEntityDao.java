/*
 * Declares storage operations on DownloadInfoDatabaseEntity rows: read all of them, add one, set
 * them from a list, and remove one.
 */
package com.torlatra.torrent.data.room;

import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TorrentEntityDao {
    @NotNull
    List<DownloadInfoDatabaseEntity> getEntities();

    void addEntity(@NotNull DownloadInfoDatabaseEntity downloadInfoDatabaseEntity);

    void setEntities(@NotNull List<DownloadInfoDatabaseEntity> entities);

    void remove(@NotNull DownloadInfoDatabaseEntity downloadInfoDatabaseEntity);
}
