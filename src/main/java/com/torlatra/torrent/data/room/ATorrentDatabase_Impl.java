package com.torlatra.torrent.data.room;

import androidx.room.g_2;
import androidx.room.l_2;
import androidx.room.s.f_2;

import com.torlatra.torrent.data.room.dao.DownloadFileDao;
import com.torlatra.torrent.data.room.dao.DownloadFileDaoImpl;
import com.torlatra.torrent.data.room.dao.DownloadInfoDao;
import com.torlatra.torrent.data.room.dao.DownloadInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The CREATE TABLE statements in a(), the expected columns in g() and the hash strings must change
 * together, or they disagree.
 */
@SuppressWarnings("ALL")
public final class ATorrentDatabase_Impl extends ATorrentDatabase {
  /**
   * These fields are volatile so that a DAO built under the lock is seen fully built by threads
   * that read it without locking.
   */
  private volatile DownloadInfoDao _torrentDao;

  private volatile DownloadFileDao _fileDao;

  @Override
  protected g_2 e() {
    // Both maps are empty, and only the two entity tables are listed, under the same names created
    // in a().
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g_2(this, _shadowTablesMap, _viewTables, "DownloadInfoDatabaseEntity","DownloadFileDatabaseEntity");
  }

  @Override
  protected e.p.a.c f(androidx.room.a config) {
    final l_2 _openCallback = new l_2(config, new l_2.a(1) {
      @Override
      public void a(e.p.a.b _db) {
        // IF NOT EXISTS lets this run on a file that already has the tables. createdTorrentUri is
        // the primary key, so each URI has one row.
        _db.D("CREATE TABLE IF NOT EXISTS `DownloadInfoDatabaseEntity` (`createdTorrentUri` TEXT NOT NULL, `destinationFolder` TEXT NOT NULL, `isSequential` INTEGER NOT NULL, `isQueueFilesDownload` INTEGER NOT NULL, `isScanned` INTEGER NOT NULL, PRIMARY KEY(`createdTorrentUri`))");
        // There is one row per localPath, and torrentKey has neither a foreign key nor an index,
        // matching the empty sets in g().
        _db.D("CREATE TABLE IF NOT EXISTS `DownloadFileDatabaseEntity` (`localPath` TEXT NOT NULL, `torrentKey` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `isViewed` INTEGER NOT NULL, PRIMARY KEY(`localPath`))");
        _db.D("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, and this hash must equal the first of
        // the two strings passed with this callback.
        _db.D("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01030f20855e5f7717c927c49933cf65')");
      }

      @Override
      public void b(e.p.a.b _db) {
        // Drops both tables, losing every stored row, before each entry of g is called.
        _db.D("DROP TABLE IF EXISTS `DownloadInfoDatabaseEntity`");
        _db.D("DROP TABLE IF EXISTS `DownloadFileDatabaseEntity`");
        if (g != null) {
          int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(e.p.a.b _db) {
        if (g != null) {
          int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.p.a.b _db) {
        // a_4 is assigned before m(...) and the loop, so anything they read from it is already
        // set.
        a_4 = _db;
        m(_db);
        if (g != null) {
          int _size = g.size();
          for (int _i = 0; _i < _size; _i++) {
            g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(e.p.a.b _db) {
      }

      @Override
      public void f(e.p.a.b _db) {
        androidx.room.s.c.a(_db);
      }

      @Override
      protected l_2.b g(e.p.a.b _db) {
        final HashMap<String, f_2.a> _columnsDownloadInfoDatabaseEntity = new HashMap<String, f_2.a>(5);
        // The fourth argument is 1 only for the primary-key column, and true matches NOT NULL;
        // both must mirror a().
        _columnsDownloadInfoDatabaseEntity.put("createdTorrentUri", new f_2.a("createdTorrentUri", "TEXT", true, 1, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("destinationFolder", new f_2.a("destinationFolder", "TEXT", true, 0, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("isSequential", new f_2.a("isSequential", "INTEGER", true, 0, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("isQueueFilesDownload", new f_2.a("isQueueFilesDownload", "INTEGER", true, 0, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("isScanned", new f_2.a("isScanned", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b> _foreignKeysDownloadInfoDatabaseEntity = new HashSet<f_2.b>(0);
        final HashSet<f_2.d> _indicesDownloadInfoDatabaseEntity = new HashSet<f_2.d>(0);
        final f_2 _infoDownloadInfoDatabaseEntity = new f_2("DownloadInfoDatabaseEntity", _columnsDownloadInfoDatabaseEntity, _foreignKeysDownloadInfoDatabaseEntity, _indicesDownloadInfoDatabaseEntity);
        final f_2 _existingDownloadInfoDatabaseEntity = f_2.a(_db, "DownloadInfoDatabaseEntity");
        // On a mismatch this returns false with both descriptions, and the second table is not
        // checked.
        if (! _infoDownloadInfoDatabaseEntity.equals(_existingDownloadInfoDatabaseEntity)) {
          return new l_2.b(false, "DownloadInfoDatabaseEntity(com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity).\n"
                  + " Expected:\n" + _infoDownloadInfoDatabaseEntity + "\n"
                  + " Found:\n" + _existingDownloadInfoDatabaseEntity);
        }
        final HashMap<String, f_2.a> _columnsDownloadFileDatabaseEntity = new HashMap<String, f_2.a>(5);
        _columnsDownloadFileDatabaseEntity.put("localPath", new f_2.a("localPath", "TEXT", true, 1, null, 1));
        _columnsDownloadFileDatabaseEntity.put("torrentKey", new f_2.a("torrentKey", "TEXT", true, 0, null, 1));
        _columnsDownloadFileDatabaseEntity.put("isSelected", new f_2.a("isSelected", "INTEGER", true, 0, null, 1));
        _columnsDownloadFileDatabaseEntity.put("isDeleted", new f_2.a("isDeleted", "INTEGER", true, 0, null, 1));
        _columnsDownloadFileDatabaseEntity.put("isViewed", new f_2.a("isViewed", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b> _foreignKeysDownloadFileDatabaseEntity = new HashSet<f_2.b>(0);
        final HashSet<f_2.d> _indicesDownloadFileDatabaseEntity = new HashSet<f_2.d>(0);
        final f_2 _infoDownloadFileDatabaseEntity = new f_2("DownloadFileDatabaseEntity", _columnsDownloadFileDatabaseEntity, _foreignKeysDownloadFileDatabaseEntity, _indicesDownloadFileDatabaseEntity);
        final f_2 _existingDownloadFileDatabaseEntity = f_2.a(_db, "DownloadFileDatabaseEntity");
        if (! _infoDownloadFileDatabaseEntity.equals(_existingDownloadFileDatabaseEntity)) {
          return new l_2.b(false, "DownloadFileDatabaseEntity(com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity).\n"
                  + " Expected:\n" + _infoDownloadFileDatabaseEntity + "\n"
                  + " Found:\n" + _existingDownloadFileDatabaseEntity);
        }
        // Reached only when both tables match.
        return new l_2.b(true, null);
      }
    }, "01030f20855e5f7717c927c49933cf65", "72041487960dee207e74474a23ebe005");
    final e.p.a.c.b.a _sqliteConfigBuilder = e.p.a.c.b.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final e.p.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final e.p.a.c _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public DownloadInfoDao getTorrentDao() {
    // Fast path without a lock; the null check is repeated inside the lock so that only one
    // instance is ever built.
    if (_torrentDao != null) {
      return _torrentDao;
    } else {
      synchronized(this) {
        if(_torrentDao == null) {
          _torrentDao = new DownloadInfoDaoImpl(this);
        }
        return _torrentDao;
      }
    }
  }

  @Override
  public DownloadFileDao getFileDao() {
    // Uses the same double-checked pattern as getTorrentDao(), locking on this.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new DownloadFileDaoImpl(this);
        }
        return _fileDao;
      }
    }
  }
}
