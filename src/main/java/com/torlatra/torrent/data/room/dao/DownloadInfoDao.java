/*
 * Room data access for stored download-info rows, adding a query for every row in the table to
 * BaseDao's insert and remove.
 */
package com.torlatra.torrent.data.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.torlatra.torrent.data.room.dao.base.BaseDao;
import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity;

@Dao
public interface DownloadInfoDao extends BaseDao<DownloadInfoDatabaseEntity> {
    @NotNull
    @Query("SELECT * FROM DownloadInfoDatabaseEntity")
    List<DownloadInfoDatabaseEntity> findAll();
}
