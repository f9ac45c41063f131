/*
 * Room data access for stored download-file rows: the insert and remove shared through BaseDao,
 * plus a lookup of the rows recorded under one torrent key.
 */
package com.torlatra.torrent.data.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.torlatra.torrent.data.room.dao.base.BaseDao;
import com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity;

@Dao
public interface DownloadFileDao extends BaseDao<DownloadFileDatabaseEntity> {
    @NotNull
    @Query("SELECT * FROM DownloadFileDatabaseEntity WHERE torrentKey = :torrentKey")
    List<DownloadFileDatabaseEntity> findByTorrentKey(@NotNull String torrentKey);
}
