/*
 * Implements DownloadInfoDao on a RoomDatabase, moving entity fields into SQLite statements and
 * cursor columns back into entities. Insert and delete adapters are built once in the constructor,
 * and insert and remove run them inside a transaction that commits only if the adapter call
 * returns. findAll acquires a pooled query, copies every row into a fresh entity through its
 * setters, and then closes the cursor and releases the query. The three flags are kept as 0 or 1
 * in storage and read back as true for any nonzero value.
 */
package com.torlatra.torrent.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.torlatra.torrent.data.room.entity.DownloadInfoDatabaseEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DownloadInfoDaoImpl implements DownloadInfoDao {
  /**
   * Database that compiles every statement here and owns the transactions started by insert and
   * remove.
   */
  private final RoomDatabase __db;

  /**
   * Used by insert. On a conflict the existing row is replaced, so a second insert with the same
   * createdTorrentUri overwrites the folder and flags of the first.
   */
  private final EntityInsertionAdapter<DownloadInfoDatabaseEntity> __insertionAdapterOfDownloadInfoDatabaseEntity;

  /**
   * Used by remove. Rows are matched on createdTorrentUri only, so an entity whose other fields
   * are stale still deletes the stored row.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadInfoDatabaseEntity> __deletionAdapterOfDownloadInfoDatabaseEntity;

  public DownloadInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadInfoDatabaseEntity = new EntityInsertionAdapter<DownloadInfoDatabaseEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes bind positions 1 to 5 below. Both must change together if a column
        // is added or reordered.
        return "INSERT OR REPLACE INTO `DownloadInfoDatabaseEntity` (`createdTorrentUri`,`destinationFolder`,`isSequential`,`isQueueFilesDownload`,`isScanned`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadInfoDatabaseEntity value) {
        // A null URI is bound as SQL NULL rather than being passed to bindString.
        if (value.getCreatedTorrentUri() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCreatedTorrentUri());
        }
        if (value.getDestinationFolder() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDestinationFolder());
        }
        final int sequentialValue;
        // Each boolean becomes 1 or 0 because SQLite has no boolean column type, and findAll turns
        // it back with a nonzero test.
        sequentialValue = value.isSequential() ? 1 : 0;
        stmt.bindLong(3, sequentialValue);
        final int queueFilesDownloadValue;
        queueFilesDownloadValue = value.isQueueFilesDownload() ? 1 : 0;
        stmt.bindLong(4, queueFilesDownloadValue);
        final int scannedValue;
        scannedValue = value.isScanned() ? 1 : 0;
        stmt.bindLong(5, scannedValue);
      }
    };
    this.__deletionAdapterOfDownloadInfoDatabaseEntity = new EntityDeletionOrUpdateAdapter<DownloadInfoDatabaseEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DownloadInfoDatabaseEntity` WHERE `createdTorrentUri` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadInfoDatabaseEntity value) {
        if (value.getCreatedTorrentUri() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCreatedTorrentUri());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<DownloadInfoDatabaseEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `DownloadInfoDatabaseEntity` SET `createdTorrentUri` = ?,`destinationFolder` = ?,`isSequential` = ?,`isQueueFilesDownload` = ?,`isScanned` = ? WHERE `createdTorrentUri` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadInfoDatabaseEntity value) {
        if (value.getCreatedTorrentUri() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCreatedTorrentUri());
        }
        if (value.getDestinationFolder() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDestinationFolder());
        }
        final int sequentialValue;
        sequentialValue = value.isSequential() ? 1 : 0;
        stmt.bindLong(3, sequentialValue);
        final int queueFilesDownloadValue;
        queueFilesDownloadValue = value.isQueueFilesDownload() ? 1 : 0;
        stmt.bindLong(4, queueFilesDownloadValue);
        final int scannedValue;
        scannedValue = value.isScanned() ? 1 : 0;
        stmt.bindLong(5, scannedValue);
        if (value.getCreatedTorrentUri() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedTorrentUri());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DownloadInfoDatabaseEntity";
        return _query;
      }
    };
  }

  @Override
  public void remove(final DownloadInfoDatabaseEntity entity) {
    // Fails fast if the calling thread is inside a suspending transaction on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadInfoDatabaseEntity.handle(entity);
      // The delete is committed only when handle returns normally. An exception skips this step,
      // and endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      // Always closes the transaction, whether the delete succeeded or threw.
      __db.endTransaction();
    }
  }

  @Override
  public List<DownloadInfoDatabaseEntity> findAll() {
    final String _sql = "SELECT * FROM DownloadInfoDatabaseEntity";
    // The pooled query has zero argument slots because the SQL takes no parameters, and it is
    // returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly without being copied first, and no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column positions are resolved by name once, ahead of the loop. A missing column throws
      // here rather than producing entities with misplaced values.
      final int _cursorIndexOfCreatedTorrentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTorrentUri");
      final int _cursorIndexOfDestinationFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationFolder");
      final int _cursorIndexOfIsSequential = CursorUtil.getColumnIndexOrThrow(_cursor, "isSequential");
      final int _cursorIndexOfIsQueueFilesDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueueFilesDownload");
      final int _cursorIndexOfIsScanned = CursorUtil.getColumnIndexOrThrow(_cursor, "isScanned");
      // Presized to the row count. An empty table yields an empty list, not null.
      final List<DownloadInfoDatabaseEntity> _result = new ArrayList<DownloadInfoDatabaseEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfoDatabaseEntity _item;
        // Built with the no-argument constructor and then filled through setters, so every stored
        // column must have a matching setter on the entity.
        _item = new DownloadInfoDatabaseEntity();
        final String _tmpCreatedTorrentUri;
        _tmpCreatedTorrentUri = _cursor.getString(_cursorIndexOfCreatedTorrentUri);
        _item.setCreatedTorrentUri(_tmpCreatedTorrentUri);
        final String _tmpDestinationFolder;
        _tmpDestinationFolder = _cursor.getString(_cursorIndexOfDestinationFolder);
        _item.setDestinationFolder(_tmpDestinationFolder);
        final boolean _tmpIsSequential;
        final int sequentialValue;
        sequentialValue = _cursor.getInt(_cursorIndexOfIsSequential);
        // Nonzero means true: a stored 1 gives true, and 0 gives false.
        _tmpIsSequential = sequentialValue != 0;
        _item.setSequential(_tmpIsSequential);
        final boolean _tmpIsQueueFilesDownload;
        final int queueFilesDownloadValue;
        queueFilesDownloadValue = _cursor.getInt(_cursorIndexOfIsQueueFilesDownload);
        _tmpIsQueueFilesDownload = queueFilesDownloadValue != 0;
        _item.setQueueFilesDownload(_tmpIsQueueFilesDownload);
        final boolean _tmpIsScanned;
        final int scannedValue;
        scannedValue = _cursor.getInt(_cursorIndexOfIsScanned);
        _tmpIsScanned = scannedValue != 0;
        _item.setScanned(_tmpIsScanned);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if building an entity throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> insert(final List<? extends DownloadInfoDatabaseEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields one rowid per entity, in input order, and an empty list for empty input. Under
      // REPLACE, a conflicting row is removed and inserted again, so its rowid may differ from
      // before.
      List<Long> _result = __insertionAdapterOfDownloadInfoDatabaseEntity.insertAndReturnIdsList(entities);
      // All rows of the batch commit as one unit. If any single insert throws, this step is
      // skipped and the transaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
