/*
 * Implements DownloadFileDao on a RoomDatabase by binding entity fields to SQLite statements and
 * reading cursor columns back into entities. The constructor builds the insert and delete adapters
 * once, and insert and remove reuse them inside a transaction. findByTorrentKey instead takes a
 * pooled query and gives it back when done. Booleans are written as 0 or 1 and read back as true
 * for any nonzero value, so the write side and the read side must keep that same encoding.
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

import com.torlatra.torrent.data.room.entity.DownloadFileDatabaseEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DownloadFileDaoImpl implements DownloadFileDao {
  /**
   * Database that every statement is compiled against and that owns the transactions opened by
   * insert and remove.
   */
  private final RoomDatabase __db;

  /**
   * Used by insert. Its statement replaces any row it conflicts with, so inserting a file whose
   * localPath is already stored overwrites its flags instead of failing.
   */
  private final EntityInsertionAdapter<DownloadFileDatabaseEntity> __insertionAdapterOfDownloadFileDatabaseEntity;

  /**
   * Used by remove. It matches on localPath alone, so the other fields of the entity passed in
   * have no effect on which row is deleted.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadFileDatabaseEntity> __deletionAdapterOfDownloadFileDatabaseEntity;

  public DownloadFileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadFileDatabaseEntity = new EntityInsertionAdapter<DownloadFileDatabaseEntity>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes bind indexes 1 to 5 below, so adding or moving a column means
        // changing both together.
        return "INSERT OR REPLACE INTO `DownloadFileDatabaseEntity` (`localPath`,`torrentKey`,`isSelected`,`isDeleted`,`isViewed`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadFileDatabaseEntity value) {
        // A null path is bound as SQL NULL rather than being passed to bindString.
        if (value.getLocalPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalPath());
        }
        if (value.getTorrentKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTorrentKey());
        }
        final int selectedValue;
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false, and
        // findByTorrentKey reverses this.
        selectedValue = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, selectedValue);
        final int deletedValue;
        deletedValue = value.isDeleted() ? 1 : 0;
        stmt.bindLong(4, deletedValue);
        final int viewedValue;
        viewedValue = value.isViewed() ? 1 : 0;
        stmt.bindLong(5, viewedValue);
      }
    };
    this.__deletionAdapterOfDownloadFileDatabaseEntity = new EntityDeletionOrUpdateAdapter<DownloadFileDatabaseEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DownloadFileDatabaseEntity` WHERE `localPath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadFileDatabaseEntity value) {
        if (value.getLocalPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalPath());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<DownloadFileDatabaseEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `DownloadFileDatabaseEntity` SET `localPath` = ?,`torrentKey` = ?,`isSelected` = ?,`isDeleted` = ?,`isViewed` = ? WHERE `localPath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadFileDatabaseEntity value) {
        if (value.getLocalPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalPath());
        }
        if (value.getTorrentKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTorrentKey());
        }
        final int selectedValue;
        selectedValue = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, selectedValue);
        final int deletedValue;
        deletedValue = value.isDeleted() ? 1 : 0;
        stmt.bindLong(4, deletedValue);
        final int viewedValue;
        viewedValue = value.isViewed() ? 1 : 0;
        stmt.bindLong(5, viewedValue);
        if (value.getLocalPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalPath());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DownloadFileDatabaseEntity";
        return _query;
      }
    };
  }

  @Override
  public void remove(final DownloadFileDatabaseEntity entity) {
    // Fails fast if the calling thread is inside a suspending transaction on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownloadFileDatabaseEntity.handle(entity);
      // Marking success before endTransaction is what commits the delete. If handle throws, this
      // step is skipped and endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so the transaction is never left open.
      __db.endTransaction();
    }
  }

  @Override
  public List<DownloadFileDatabaseEntity> findByTorrentKey(final String torrentKey) {
    final String _sql = "SELECT * FROM DownloadFileDatabaseEntity WHERE torrentKey = ?";
    // Takes a pooled statement with one argument slot. It must be released in the finally block so
    // that the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as SQL NULL. Because NULL = NULL is never true in SQL, that call returns
    // an empty list, not the rows with a null key.
    if (torrentKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, torrentKey);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false reads the cursor directly instead of copying it first, and no cancellation
    // signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, before the loop, and the lookup throws if the
      // column is absent. A renamed column therefore fails here instead of reading the wrong data.
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfTorrentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "torrentKey");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfIsViewed = CursorUtil.getColumnIndexOrThrow(_cursor, "isViewed");
      // Presized to the row count. With no matching rows the loop never runs and an empty list is
      // returned, never null.
      final List<DownloadFileDatabaseEntity> _result = new ArrayList<DownloadFileDatabaseEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadFileDatabaseEntity _item;
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        final String _tmpTorrentKey;
        _tmpTorrentKey = _cursor.getString(_cursorIndexOfTorrentKey);
        final boolean _tmpIsSelected;
        final int selectedValue;
        selectedValue = _cursor.getInt(_cursorIndexOfIsSelected);
        // Any nonzero stored value reads as true: 1 or 2 give true, and 0 gives false.
        _tmpIsSelected = selectedValue != 0;
        final boolean _tmpIsDeleted;
        final int deletedValue;
        deletedValue = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = deletedValue != 0;
        final boolean _tmpIsViewed;
        final int viewedValue;
        viewedValue = _cursor.getInt(_cursorIndexOfIsViewed);
        _tmpIsViewed = viewedValue != 0;
        // Built through the five-argument constructor, so the order of these values must match
        // that constructor's parameter order.
        _item = new DownloadFileDatabaseEntity(_tmpLocalPath,_tmpTorrentKey,_tmpIsSelected,_tmpIsDeleted,_tmpIsViewed);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> insert(final List<? extends DownloadFileDatabaseEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one SQLite rowid per entity, in list order, and an empty input gives an empty
      // list. Under REPLACE, a conflicting row is deleted and reinserted, so its rowid can change.
      List<Long> _result = __insertionAdapterOfDownloadFileDatabaseEntity.insertAndReturnIdsList(entities);
      // The whole batch commits together. If any row's insert throws, this step is skipped and
      // none of the batch is kept.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
