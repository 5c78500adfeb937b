/*
 * Stores timers in the `timer` table of a Room database and reads them back as TimerEntity
 * objects, scoped by uid and meshPwd, with tid picking a single timer. The constructor builds
 * reusable adapters and shared statements; each write method runs one of them inside its own
 * begin/setTransactionSuccessful/endTransaction sequence on the same RoomDatabase. Each read
 * method binds its filter arguments to a pooled RoomSQLiteQuery, finds column positions by name
 * and copies each cursor row into a new entity field by field. Every statement, cursor or pooled
 * query that is taken is returned or closed in a finally block.
 */
package com.galnorex.mesh.roomdb.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galnorex.mesh.roomdb.entitys.TimerEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TimerDao_Impl implements TimerDao {
  // The database that all adapters, shared statements and queries in this class run against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimerEntity> __insertionAdapterOfTimerEntity;

  private final EntityDeletionOrUpdateAdapter<TimerEntity> __deletionAdapterOfTimerEntity;

  private final EntityDeletionOrUpdateAdapter<TimerEntity> __updateAdapterOfTimerEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  public TimerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Builds the INSERT OR REPLACE statement and binds one entity's fields to it; insertReturnId
    // reuses it for each call.
    this.__insertionAdapterOfTimerEntity = new EntityInsertionAdapter<TimerEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a dbId of 0 into NULL, so SQLite assigns a fresh rowid to an unsaved
        // entity; a nonzero dbId that is already stored makes OR REPLACE overwrite that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `timer` (`dbId`,`tid`,`name`,`icon`,`countdownTime`,`lastStartTime`,`uid`,`meshPwd`,`isDeviceOn`,`isEnable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimerEntity value) {
        // Placeholders 1 to 10 follow the column order of the INSERT text, so the bind order must
        // change whenever that column list does; dbId is read as a public field while the other
        // columns go through getters.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getTid());
        // A null name is bound as SQL NULL rather than passed to bindString; icon and meshPwd are
        // handled the same way.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        stmt.bindLong(5, value.getCountdownTime());
        stmt.bindLong(6, value.getLastStartTime());
        stmt.bindLong(7, value.getUid());
        if (value.getMeshPwd() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMeshPwd());
        }
        // Booleans are stored as 1 or 0, and the readers below turn any nonzero value back into
        // true.
        final int _tmp;
        _tmp = value.isDeviceOn() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnable() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
      }
    };
    this.__deletionAdapterOfTimerEntity = new EntityDeletionOrUpdateAdapter<TimerEntity>(__db) {
      @Override
      public String createQuery() {
        // Only dbId is matched, so the other fields of the entity passed to delete play no part.
        return "DELETE FROM `timer` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimerEntity value) {
        stmt.bindLong(1, value.dbId);
      }
    };
    this.__updateAdapterOfTimerEntity = new EntityDeletionOrUpdateAdapter<TimerEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and undo its changes; the row
        // is found by the dbId bound at placeholder 11, and placeholder 1 writes that same dbId
        // back.
        return "UPDATE OR ABORT `timer` SET `dbId` = ?,`tid` = ?,`name` = ?,`icon` = ?,`countdownTime` = ?,`lastStartTime` = ?,`uid` = ?,`meshPwd` = ?,`isDeviceOn` = ?,`isEnable` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimerEntity value) {
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getTid());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        stmt.bindLong(5, value.getCountdownTime());
        stmt.bindLong(6, value.getLastStartTime());
        stmt.bindLong(7, value.getUid());
        if (value.getMeshPwd() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMeshPwd());
        }
        final int _tmp;
        _tmp = value.isDeviceOn() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnable() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // The WHERE key: if no row has this dbId, nothing changes and handle returns 0.
        stmt.bindLong(11, value.dbId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every timer, whatever its uid or mesh.
        final String _query = "delete from `timer`";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses plain = comparisons, and in SQL NULL = NULL is not true, so a null meshName matches
        // no rows and deletes nothing; getById and getAll behave the same way with a null
        // meshName.
        final String _query = "delete from timer where uid=? and meshPwd=?";
        return _query;
      }
    };
  }

  @Override
  public long insertReturnId(final TimerEntity timerEntity) {
    // Guards against use inside a suspending transaction, then wraps the single insert in its own
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row, which is the entity's dbId; for an entity with dbId
      // 0 it is the newly assigned key.
      long _result = __insertionAdapterOfTimerEntity.insertAndReturnId(timerEntity);
      // Without this call, endTransaction in the finally block rolls the write back, so an
      // exception thrown by the insert leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TimerEntity timerEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTimerEntity.handle(timerEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final TimerEntity timerEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Adds up the rows changed by the update: 1 when a row has the entity's dbId and 0 when none
      // does.
      _total += __updateAdapterOfTimerEntity.handle(timerEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out a compiled statement that is shared between calls, so the release in the
    // finally block is needed even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByUidMesh(final int uid, final String meshName) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts; the meshName argument is compared against
    // the meshPwd column.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUidMesh.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (meshName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meshName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUidMesh.release(_stmt);
    }
  }

  @Override
  public TimerEntity getById(final int id, final int uid, final String meshName) {
    // tid is not the table key, so several rows could match; only the first cursor row is
    // returned, and the method returns null when none match.
    final String _sql = "select * from `timer` where tid=? and uid=? and meshPwd=?";
    // Takes a pooled query sized for three arguments; the release in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    if (meshName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read, and
      // getColumnIndexOrThrow fails at once if a column is missing rather than letting a wrong
      // column be read.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCountdownTime = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownTime");
      final int _cursorIndexOfLastStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastStartTime");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfIsDeviceOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeviceOn");
      final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
      final TimerEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new TimerEntity();
        // dbId is read straight into the public field; lastStartTime is read as a long and the
        // other numeric columns as ints.
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.setTid(_cursor.getInt(_cursorIndexOfTid));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setCountdownTime(_cursor.getInt(_cursorIndexOfCountdownTime));
        _result.setLastStartTime(_cursor.getLong(_cursorIndexOfLastStartTime));
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeviceOn);
        // Any nonzero stored value counts as true, matching the 1 or 0 written by the adapters.
        _result.setDeviceOn(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnable);
        _result.setEnable(_tmp_1 != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TimerEntity> getAll(final int uid, final String meshName) {
    final String _sql = "select * from `timer` where uid=? and meshPwd=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (meshName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCountdownTime = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownTime");
      final int _cursorIndexOfLastStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastStartTime");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfIsDeviceOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeviceOn");
      final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
      // The list is sized to the cursor's row count and comes back empty, not null, when no timer
      // matches.
      final List<TimerEntity> _result = new ArrayList<TimerEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TimerEntity _item;
        _item = new TimerEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setTid(_cursor.getInt(_cursorIndexOfTid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setCountdownTime(_cursor.getInt(_cursorIndexOfCountdownTime));
        _item.setLastStartTime(_cursor.getLong(_cursorIndexOfLastStartTime));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeviceOn);
        _item.setDeviceOn(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnable);
        _item.setEnable(_tmp_1 != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TimerEntity> getAllByCurrentUid(final int uid) {
    // Filters on uid only, so the list holds this user's timers from every mesh.
    final String _sql = "select * from `timer` where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCountdownTime = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownTime");
      final int _cursorIndexOfLastStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastStartTime");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfIsDeviceOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeviceOn");
      final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
      final List<TimerEntity> _result = new ArrayList<TimerEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TimerEntity _item;
        _item = new TimerEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setTid(_cursor.getInt(_cursorIndexOfTid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setCountdownTime(_cursor.getInt(_cursorIndexOfCountdownTime));
        _item.setLastStartTime(_cursor.getLong(_cursorIndexOfLastStartTime));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeviceOn);
        _item.setDeviceOn(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnable);
        _item.setEnable(_tmp_1 != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
