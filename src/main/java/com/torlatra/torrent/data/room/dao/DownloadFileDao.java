package com.torlatra.torrent.data.room.dao;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.torlatra.torrent.data.room.dao.base.BaseDao;
import com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity;

/**
 * Returns only rows whose torrentKey equals the argument. The list is empty, never null, when
 * nothing matches.
 */
public interface DownloadFileDao extends BaseDao<DownloadFileDatabaseEntity> {
    @NotNull
    List<DownloadFileDatabaseEntity> findByTorrentKey(@NotNull String torrentKey);
}
