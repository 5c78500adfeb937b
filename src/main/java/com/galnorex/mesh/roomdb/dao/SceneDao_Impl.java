/*
 * Implements SceneDao on a RoomDatabase by creating one reusable adapter or shared statement per
 * write method in the constructor, while each read builds its query per call. Writes bind a
 * SceneEntity's nine columns in a fixed order, turning its two list fields into text through the
 * two converter instances. Each write runs inside a transaction that commits only if
 * setTransactionSuccessful is reached. Reads bind their arguments into a pooled query and map
 * every cursor row back into a SceneEntity, using the same converters in reverse. The cursor is
 * closed and the query released in finally, even when mapping throws.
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

import com.galnorex.mesh.roomdb.convert.IntListConvert;
import com.galnorex.mesh.roomdb.convert.ScheduleItemStateListConvert;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SceneDao_Impl implements SceneDao {
  // Every transaction in this class begins and ends on this database, and every adapter and
  // statement is bound to it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SceneEntity> __insertionAdapterOfSceneEntity;

  private final EntityDeletionOrUpdateAdapter<SceneEntity> __deletionAdapterOfSceneEntity;

  private final EntityDeletionOrUpdateAdapter<SceneEntity> __updateAdapterOfSceneEntity;

  // These statements are compiled once and reused through acquire/release, whereas the read
  // queries are taken from a pool on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  // One converter instance per list type is shared by every bind and every read, so the text
  // written to a column is parsed back by the same object.
  private final IntListConvert __intListConvert = new IntListConvert();

  private final ScheduleItemStateListConvert __scheduleItemStateListConvert = new ScheduleItemStateListConvert();

  public SceneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSceneEntity = new EntityInsertionAdapter<SceneEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) inserts a dbId of 0 as NULL instead of 0. Any other dbId, say 5, is written
        // as given, and OR REPLACE then removes an existing row that clashes on a key or unique
        // value before inserting.
        return "INSERT OR REPLACE INTO `scene` (`dbId`,`sid`,`name`,`icon`,`countdownTime`,`scheduleId`,`scheduleItems`,`uid`,`meshPwd`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SceneEntity value) {
        // Positions 1 to 9 must follow the column list in createQuery, since reordering either
        // side would write values into the wrong columns without error.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getSid());
        // Nullable strings are routed to bindNull so that bindString is never called with null.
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
        final String _tmp;
        // scheduleId is stored as converter text, and a null result from the converter binds SQL
        // NULL.
        _tmp = __intListConvert.writingStringFromList(value.getScheduleId());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        // scheduleItems goes through its own converter into column 7, mirroring column 6.
        _tmp_1 = __scheduleItemStateListConvert.writingStringFromList(value.getScheduleItems());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        stmt.bindLong(8, value.getUid());
        if (value.getMeshPwd() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMeshPwd());
        }
      }
    };
    this.__deletionAdapterOfSceneEntity = new EntityDeletionOrUpdateAdapter<SceneEntity>(__db) {
      @Override
      public String createQuery() {
        // Only dbId identifies the row, so every other field of the passed entity is ignored and a
        // dbId with no row deletes nothing.
        return "DELETE FROM `scene` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SceneEntity value) {
        stmt.bindLong(1, value.dbId);
      }
    };
    this.__updateAdapterOfSceneEntity = new EntityDeletionOrUpdateAdapter<SceneEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw, and that exception skips
        // setTransactionSuccessful, so the change is rolled back.
        return "UPDATE OR ABORT `scene` SET `dbId` = ?,`sid` = ?,`name` = ?,`icon` = ?,`countdownTime` = ?,`scheduleId` = ?,`scheduleItems` = ?,`uid` = ?,`meshPwd` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SceneEntity value) {
        // dbId is bound both as a SET value and as the WHERE key at position 10, so the key stays
        // unchanged while the other eight columns are overwritten.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getSid());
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
        final String _tmp;
        _tmp = __intListConvert.writingStringFromList(value.getScheduleId());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __scheduleItemStateListConvert.writingStringFromList(value.getScheduleItems());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        stmt.bindLong(8, value.getUid());
        if (value.getMeshPwd() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMeshPwd());
        }
        stmt.bindLong(10, value.dbId);
      }
    };
    // The statement has no arguments, so it is reused as is, and it removes rows of every uid and
    // meshPwd.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from `scene`";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, meshPwd=? is never true when NULL is bound, so a call with a null meshPwd
        // deletes nothing.
        final String _query = "delete from scene where uid=? and meshPwd=?";
        return _query;
      }
    };
  }

  @Override
  public long insertReturnId(final SceneEntity deviceEntity) {
    // The call is rejected if it is made from inside a suspending transaction, before any work
    // starts.
    __db.assertNotSuspendingTransaction();
    // endTransaction in finally commits only when setTransactionSuccessful was reached, so a
    // throwing insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      // The result is the row id reported for the inserted row.
      long _result = __insertionAdapterOfSceneEntity.insertAndReturnId(deviceEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SceneEntity deviceEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE by dbId, and its affected-row count is dropped because this method
      // returns void.
      __deletionAdapterOfSceneEntity.handle(deviceEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SceneEntity deviceEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so the total is 1 when a row had this dbId and
      // 0 when none did.
      _total += __updateAdapterOfSceneEntity.handle(deviceEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after endTransaction in
    // finally, so it goes back for reuse even when execution throws.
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
  public void deleteByUidMesh(final int uid, final String meshPwd) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUidMesh.acquire();
    // Arguments are bound before the transaction starts, with uid at position 1 and meshPwd at 2,
    // matching the order in the SQL.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (meshPwd == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meshPwd);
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
  public SceneEntity getBySid(final int sid, final int uid, final String meshPwd) {
    final String _sql = "select * from `scene` where sid=? and uid=? and meshPwd=?";
    // The pooled query object is sized for three arguments, and release in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before any row is read, so a missing column
      // throws here rather than partway through mapping.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCountdownTime = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownTime");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final SceneEntity _result;
      // Only the first matching row is mapped, so further rows with the same sid, uid and meshPwd
      // are ignored, and with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new SceneEntity();
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.setSid(_cursor.getInt(_cursorIndexOfSid));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        // countdownTime is read as a long, matching the bindLong used on write.
        _result.setCountdownTime(_cursor.getLong(_cursorIndexOfCountdownTime));
        final String _tmp;
        // A NULL column reaches the converter as null from getString, and the converter's output
        // becomes the field value as is.
        _tmp = _cursor.getString(_cursorIndexOfScheduleId);
        _result.setScheduleId(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScheduleItems);
        _result.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_1));
        // uid and meshPwd are copied back from the row, so the entity can be passed straight to
        // update or delete.
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the success and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SceneEntity> getAll(final int uid, final String meshPwd) {
    final String _sql = "select * from `scene` where uid=? and meshPwd=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCountdownTime = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownTime");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      // The list is presized to the row count, so no rows gives an empty list, never null.
      final List<SceneEntity> _result = new ArrayList<SceneEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once, in
      // the order the database returns them.
      while(_cursor.moveToNext()) {
        final SceneEntity _item;
        _item = new SceneEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setSid(_cursor.getInt(_cursorIndexOfSid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setCountdownTime(_cursor.getLong(_cursorIndexOfCountdownTime));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScheduleItems);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_1));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SceneEntity> getAllByCurrentUid(final int uid) {
    // Filtering on uid alone returns that user's scenes under every meshPwd together.
    final String _sql = "select * from `scene` where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCountdownTime = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownTime");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      // Rows are mapped exactly as in getAll, so both listings yield entities of the same shape.
      final List<SceneEntity> _result = new ArrayList<SceneEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SceneEntity _item;
        _item = new SceneEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setSid(_cursor.getInt(_cursorIndexOfSid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setCountdownTime(_cursor.getLong(_cursorIndexOfCountdownTime));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScheduleItems);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_1));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs even if a converter throws during mapping.
      _cursor.close();
      _statement.release();
    }
  }
}
