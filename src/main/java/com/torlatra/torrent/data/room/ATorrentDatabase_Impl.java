/*
 * Stores download records in SQLite through Room, in one table of torrent settings keyed by
 * createdTorrentUri and one table of per-file flags keyed by localPath. createOpenHelper hands a
 * RoomOpenHelper delegate to the configured factory. The delegate creates or drops the tables,
 * forwards lifecycle events to registered callbacks in order, and checks on open that the stored
 * schema matches the expected columns. The invalidation tracker watches both tables, the two DAOs
 * are built on first request and then shared, and clearAllTables empties both tables in one
 * transaction before compacting the file.
 */
package com.torlatra.torrent.data.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.torlatra.torrent.data.room.dao.DownloadFileDao;
import com.torlatra.torrent.data.room.dao.DownloadFileDaoImpl;
import com.torlatra.torrent.data.room.dao.DownloadInfoDao;
import com.torlatra.torrent.data.room.dao.DownloadInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The CREATE TABLE statements in createAllTables(), the expected columns in onValidateSchema() and
 * the hash strings must change together, or they disagree.
 */
@SuppressWarnings("ALL")
public final class ATorrentDatabase_Impl extends ATorrentDatabase {
  /**
   * Cached on the first call to getTorrentDao. It is volatile so that the unlocked read there sees
   * a fully built instance published by another thread.
   */
  private volatile DownloadInfoDao _torrentDao;

  /**
   * Cached the same way by getFileDao.
   */
  private volatile DownloadFileDao _fileDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, and only the two entity tables are listed, under the same names created
    // in createAllTables().
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DownloadInfoDatabaseEntity","DownloadFileDatabaseEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version this delegate describes, and the open helper compares it with
    // the version stored in the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Boolean flags are stored as INTEGER NOT NULL columns, and the createdTorrentUri primary
        // key allows only one row per URI.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadInfoDatabaseEntity` (`createdTorrentUri` TEXT NOT NULL, `destinationFolder` TEXT NOT NULL, `isSequential` INTEGER NOT NULL, `isQueueFilesDownload` INTEGER NOT NULL, `isScanned` INTEGER NOT NULL, PRIMARY KEY(`createdTorrentUri`))");
        // There is one row per localPath, and torrentKey has neither a foreign key nor an index,
        // matching the empty sets in onValidateSchema().
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadFileDatabaseEntity` (`localPath` TEXT NOT NULL, `torrentKey` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `isViewed` INTEGER NOT NULL, PRIMARY KEY(`localPath`))");
        // room_master_table keeps a single row with the fixed id 42, which INSERT OR REPLACE
        // overwrites rather than duplicates. Its identity_hash must equal the first hash passed to
        // RoomOpenHelper below, because the helper compares the two when it opens the file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01030f20855e5f7717c927c49933cf65')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables, losing every stored row, before each entry of mCallbacks is called.
        _db.execSQL("DROP TABLE IF EXISTS `DownloadInfoDatabaseEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DownloadFileDatabaseEntity`");
        // mCallbacks is null when no callbacks were registered, so the check skips the loop;
        // otherwise each callback is called in list order.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs once a new database has its tables and forwards the event to each registered
        // callback in order.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(...) and the loop, so anything they read from it is already
        // set.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any Room FTS sync triggers before migration steps run; none of the tables
        // created here are FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDownloadInfoDatabaseEntity = new HashMap<String, TableInfo.Column>(5);
        // The fourth argument is 1 only for the primary-key column, and true matches NOT NULL;
        // both must mirror createAllTables().
        _columnsDownloadInfoDatabaseEntity.put("createdTorrentUri", new TableInfo.Column("createdTorrentUri", "TEXT", true, 1, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("destinationFolder", new TableInfo.Column("destinationFolder", "TEXT", true, 0, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("isSequential", new TableInfo.Column("isSequential", "INTEGER", true, 0, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("isQueueFilesDownload", new TableInfo.Column("isQueueFilesDownload", "INTEGER", true, 0, null, 1));
        _columnsDownloadInfoDatabaseEntity.put("isScanned", new TableInfo.Column("isScanned", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadInfoDatabaseEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadInfoDatabaseEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadInfoDatabaseEntity = new TableInfo("DownloadInfoDatabaseEntity", _columnsDownloadInfoDatabaseEntity, _foreignKeysDownloadInfoDatabaseEntity, _indicesDownloadInfoDatabaseEntity);
        // TableInfo.read loads the columns, foreign keys and indices actually present in the file,
        // and equals compares all of them with the expected description.
        final TableInfo _existingDownloadInfoDatabaseEntity = TableInfo.read(_db, "DownloadInfoDatabaseEntity");
        // A mismatch returns at once with the expected and found descriptions, so the file table
        // is not checked when this table already differs.
        if (! _infoDownloadInfoDatabaseEntity.equals(_existingDownloadInfoDatabaseEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DownloadInfoDatabaseEntity(com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity).\n"
                  + " Expected:\n" + _infoDownloadInfoDatabaseEntity + "\n"
                  + " Found:\n" + _existingDownloadInfoDatabaseEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadFileDatabaseEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsDownloadFileDatabaseEntity.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 1, null, 1));
        _columnsDownloadFileDatabaseEntity.put("torrentKey", new TableInfo.Column("torrentKey", "TEXT", true, 0, null, 1));
        _columnsDownloadFileDatabaseEntity.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        _columnsDownloadFileDatabaseEntity.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1));
        _columnsDownloadFileDatabaseEntity.put("isViewed", new TableInfo.Column("isViewed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadFileDatabaseEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadFileDatabaseEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadFileDatabaseEntity = new TableInfo("DownloadFileDatabaseEntity", _columnsDownloadFileDatabaseEntity, _foreignKeysDownloadFileDatabaseEntity, _indicesDownloadFileDatabaseEntity);
        final TableInfo _existingDownloadFileDatabaseEntity = TableInfo.read(_db, "DownloadFileDatabaseEntity");
        if (! _infoDownloadFileDatabaseEntity.equals(_existingDownloadFileDatabaseEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DownloadFileDatabaseEntity(com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity).\n"
                  + " Expected:\n" + _infoDownloadFileDatabaseEntity + "\n"
                  + " Found:\n" + _existingDownloadFileDatabaseEntity);
        }
        // This is reached only when both tables match, and true lets the open continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "01030f20855e5f7717c927c49933cf65", "72041487960dee207e74474a23ebe005");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory carried by the configuration builds the real helper, and this method supplies
    // only the name and the callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database allows main-thread queries, since the deletes
    // and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both DELETEs share one transaction, so a failure in the second rolls back the first and
      // neither table is left half cleared.
      _db.execSQL("DELETE FROM `DownloadInfoDatabaseEntity`");
      _db.execSQL("DELETE FROM `DownloadFileDatabaseEntity`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits when setTransactionSuccessful was reached and rolls back
      // otherwise, even if a DELETE threw.
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file so VACUUM can shrink it, and
      // the cursor is closed at once because no rows are read.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it runs only when no outer transaction is
      // still active on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadInfoDao getTorrentDao() {
    // The unlocked read returns the cached DAO. If two threads both see null, only the first one
    // inside synchronized creates the DAO, and the second re-checks, finds it set and returns the
    // same instance.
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
    // Uses the same double-checked pattern as getTorrentDao, guarded by the same lock on this.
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
