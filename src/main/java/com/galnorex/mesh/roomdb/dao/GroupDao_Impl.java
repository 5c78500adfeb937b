/*
 * Stores GroupEntity rows in the SQLite table `group` through Room. On write, five converter
 * objects turn each entity's list-valued properties into strings, and on read they turn those
 * strings back into lists. The constructor builds the insert, delete-by-key and update adapters
 * and two reusable bulk-delete statements once, and these are shared by all later calls. Each
 * write method runs its single statement inside a transaction that commits only after the
 * statement returns. Each of the four read methods binds its filters, runs a query, copies every
 * row column by column into a new GroupEntity, and closes the cursor and releases the query in
 * finally.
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
import com.galnorex.mesh.roomdb.convert.LargeListItemUiBeanConvert;
import com.galnorex.mesh.roomdb.convert.SceneItemStateListConvert;
import com.galnorex.mesh.roomdb.convert.ScheduleItemStateListConvert;
import com.galnorex.mesh.roomdb.convert.TimerItemStateListConvert;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupDao_Impl implements GroupDao {
  // Database shared by every adapter and statement built in the constructor; all transactions and
  // queries in this class run against it.
  private final RoomDatabase __db;

  // Writes a full row from an entity; built once so its compiled statement is reused by every
  // insertReturnId call.
  private final EntityInsertionAdapter<GroupEntity> __insertionAdapterOfGroupEntity;

  // Converts the three integer-list properties sceneId, timerId and scheduleId to and from column
  // text; one instance serves all three columns in both directions.
  private final IntListConvert __intListConvert = new IntListConvert();

  // Converts the scene item state list to the text stored in the sceneItems column, and back again
  // on read.
  private final SceneItemStateListConvert __sceneItemStateListConvert = new SceneItemStateListConvert();

  // Converts the timer item list to the text stored in the timerItems column, and back again on
  // read.
  private final TimerItemStateListConvert __timerItemStateListConvert = new TimerItemStateListConvert();

  // Converts the schedule item list to the text stored in the scheduleItems column, and back again
  // on read.
  private final ScheduleItemStateListConvert __scheduleItemStateListConvert = new ScheduleItemStateListConvert();

  // Converts the groupState list to its column text and back again on read.
  private final LargeListItemUiBeanConvert __largeListItemUiBeanConvert = new LargeListItemUiBeanConvert();

  // Deletes by dbId alone; every other field of the entity passed in is ignored when the row is
  // matched.
  private final EntityDeletionOrUpdateAdapter<GroupEntity> __deletionAdapterOfGroupEntity;

  // Overwrites every column of the row whose dbId equals the entity's dbId.
  private final EntityDeletionOrUpdateAdapter<GroupEntity> __updateAdapterOfGroupEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Parameterized delete reused across calls; uid and meshPwd are bound afresh after each acquire.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row that clashes on a unique or primary key
        // before inserting, so reinserting an entity whose dbId is already stored replaces that
        // row instead of failing. nullif(?, 0) turns a dbId of 0 into NULL, so a new entity left
        // at 0 does not store key 0. If dbId is the table's integer primary key, SQLite then
        // assigns the next row id.
        return "INSERT OR REPLACE INTO `group` (`dbId`,`gid`,`name`,`meshPwd`,`icon`,`roomId`,`sceneId`,`sceneItems`,`sceneMsg`,`timerId`,`timerItems`,`scheduleId`,`scheduleItems`,`uid`,`heartbeat`,`groupState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        // Bind positions follow the column list in the query above: 1 is dbId, 2 is gid, and so on
        // through 16, which is groupState. Reordering the query or the binds without changing the
        // other puts values into the wrong columns.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getGid());
        // A nullable string binds SQL NULL instead of throwing. For example, an entity with a null
        // name stores NULL at position 3.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMeshPwd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMeshPwd());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        stmt.bindLong(6, value.getRoomId());
        final String _tmp;
        // Each list property goes through its converter first. A null result binds NULL, and on
        // read that NULL comes back from getString as null and is handed to the same converter's
        // reverse method.
        _tmp = __intListConvert.writingStringFromList(value.getSceneId());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        // The sceneItems column holds getSceneItemStates. Column and property names differ here,
        // and the read methods mirror this by reading sceneItems into setSceneItemStates.
        _tmp_1 = __sceneItemStateListConvert.writingStringFromList(value.getSceneItemStates());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getSceneMsg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSceneMsg());
        }
        final String _tmp_2;
        _tmp_2 = __intListConvert.writingStringFromList(value.getTimerId());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        final String _tmp_3;
        // The timerItems column is filled from getTimerItems, using the timer converter rather
        // than the integer-list one used just above.
        _tmp_3 = __timerItemStateListConvert.writingStringFromList(value.getTimerItems());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __intListConvert.writingStringFromList(value.getScheduleId());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __scheduleItemStateListConvert.writingStringFromList(value.getScheduleItems());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        stmt.bindLong(14, value.getUid());
        stmt.bindLong(15, value.getHeartbeat());
        final String _tmp_6;
        // groupState is the last bound value, at position 16, matching the last column named in
        // the query.
        _tmp_6 = __largeListItemUiBeanConvert.writingStringFromList(value.getGroupState());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
      }
    };
    this.__deletionAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on dbId only. An entity whose dbId matches no row deletes nothing and raises no
        // error.
        return "DELETE FROM `group` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        stmt.bindLong(1, value.dbId);
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement and undoes its changes if a constraint is violated.
        // The exception then propagates out of update and the enclosing transaction rolls back.
        return "UPDATE OR ABORT `group` SET `dbId` = ?,`gid` = ?,`name` = ?,`meshPwd` = ?,`icon` = ?,`roomId` = ?,`sceneId` = ?,`sceneItems` = ?,`sceneMsg` = ?,`timerId` = ?,`timerItems` = ?,`scheduleId` = ?,`scheduleItems` = ?,`uid` = ?,`heartbeat` = ?,`groupState` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        // Positions 1 through 16 repeat the insert binding exactly, so a column added to one
        // adapter must be added to the other in the same place.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getGid());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMeshPwd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMeshPwd());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        stmt.bindLong(6, value.getRoomId());
        final String _tmp;
        _tmp = __intListConvert.writingStringFromList(value.getSceneId());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __sceneItemStateListConvert.writingStringFromList(value.getSceneItemStates());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getSceneMsg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSceneMsg());
        }
        final String _tmp_2;
        _tmp_2 = __intListConvert.writingStringFromList(value.getTimerId());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __timerItemStateListConvert.writingStringFromList(value.getTimerItems());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __intListConvert.writingStringFromList(value.getScheduleId());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __scheduleItemStateListConvert.writingStringFromList(value.getScheduleItems());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        stmt.bindLong(14, value.getUid());
        stmt.bindLong(15, value.getHeartbeat());
        final String _tmp_6;
        _tmp_6 = __largeListItemUiBeanConvert.writingStringFromList(value.getGroupState());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
        // Position 17 feeds the WHERE clause with the same dbId written at position 1. The key
        // therefore never changes through update; the matching row is overwritten in place.
        stmt.bindLong(17, value.dbId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes rows for every uid and meshPwd, not only the current
        // ones.
        final String _query = "delete from `group`";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Limits deletion to rows that match both uid and meshPwd.
        final String _query = "delete from `group` where uid=? and meshPwd=?";
        return _query;
      }
    };
  }

  @Override
  public long insertReturnId(final GroupEntity entity) {
    // Room's check runs before any database work, so a misuse fails before a transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row. With REPLACE, this is the id of the new row that
      // took the place of any clashing one.
      long _result = __insertionAdapterOfGroupEntity.insertAndReturnId(entity);
      // Committing depends on this mark: if the insert throws, it is skipped and endTransaction in
      // finally rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is discarded, so callers cannot tell whether
      // a row was actually removed.
      __deletionAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // _total is the number of rows the update changed. It is 0 when no row carries the entity's
      // dbId, which lets callers detect a missing row.
      _total += __updateAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction opens and released in finally after
    // endTransaction. This returns it for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of affected rows is ignored; deleting from an empty table completes normally.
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
    int _argIndex = 1;
    // uid binds at position 1 and meshPwd at position 2, matching the order of the placeholders in
    // the statement's SQL.
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    // A null meshPwd binds NULL, and meshPwd=NULL is never true in SQL. A null argument therefore
    // deletes no rows.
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
  public GroupEntity getByGid(final int gid, final int uid, final String meshPwd) {
    final String _sql = "select * from `group` where gid=? and uid=? and meshPwd=?";
    // Takes a pooled query object sized for three arguments. It is returned to the pool by release
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, gid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    // As in the deletes, a null meshPwd never satisfies meshPwd=?, so the lookup returns null.
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    __db.assertNotSuspendingTransaction();
    // The false and null arguments ask for no cursor copy and no cancellation signal. The cursor
    // is read directly and closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once by name before any row is read, so the order of columns
      // in select * does not matter. A missing column throws instead of reading a wrong value.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHeartbeat = CursorUtil.getColumnIndexOrThrow(_cursor, "heartbeat");
      final int _cursorIndexOfGroupState = CursorUtil.getColumnIndexOrThrow(_cursor, "groupState");
      final GroupEntity _result;
      // Only the first matching row is used. If several rows share gid, uid and meshPwd, the rest
      // are ignored. If no row matches, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new GroupEntity();
        // dbId is assigned directly as a field, while every other column goes through a setter.
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.setGid(_cursor.getInt(_cursorIndexOfGid));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSceneId);
        // Text columns are turned back into lists by the same converter instance that wrote them,
        // which keeps the format symmetric for each column.
        _result.setSceneId(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _result.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_1));
        _result.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTimerId);
        _result.setTimerId(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTimerItemStates);
        _result.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfScheduleId);
        _result.setScheduleId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfScheduleItemStates);
        _result.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_5));
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setHeartbeat(_cursor.getInt(_cursorIndexOfHeartbeat));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfGroupState);
        _result.setGroupState(__largeListItemUiBeanConvert.gettingListFromString(_tmp_6));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor closes before the query is released, and both steps run even if building the
      // entity throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupEntity> getAll(final int uid, final String meshPwd) {
    // Matches rows for one uid and one meshPwd. A null meshPwd matches nothing, so the result is
    // an empty list.
    final String _sql = "select * from `group` where uid=? and meshPwd=?";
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
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHeartbeat = CursorUtil.getColumnIndexOrThrow(_cursor, "heartbeat");
      final int _cursorIndexOfGroupState = CursorUtil.getColumnIndexOrThrow(_cursor, "groupState");
      // The list is presized to the cursor's row count. When nothing matches, the method returns
      // an empty list, never null.
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setGid(_cursor.getInt(_cursorIndexOfGid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSceneId);
        _item.setSceneId(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _item.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_1));
        _item.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTimerId);
        _item.setTimerId(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTimerItemStates);
        _item.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfScheduleItemStates);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_5));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setHeartbeat(_cursor.getInt(_cursorIndexOfHeartbeat));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfGroupState);
        _item.setGroupState(__largeListItemUiBeanConvert.gettingListFromString(_tmp_6));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupEntity> getAllExceptAllOnOff(final int uid, final String meshPwd) {
    // Same filter as getAll, but it also drops rows whose gid equals 49152 or 1. For example, with
    // stored gids 1, 5 and 49152 for the same uid and meshPwd, only the row with gid 5 is
    // returned.
    final String _sql = "select * from `group` where gid!=49152 and gid!=1 and uid=? and meshPwd=?";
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
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHeartbeat = CursorUtil.getColumnIndexOrThrow(_cursor, "heartbeat");
      final int _cursorIndexOfGroupState = CursorUtil.getColumnIndexOrThrow(_cursor, "groupState");
      // The list is presized to the filtered cursor's count, so it holds only rows that passed
      // both gid exclusions.
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setGid(_cursor.getInt(_cursorIndexOfGid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSceneId);
        _item.setSceneId(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _item.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_1));
        _item.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTimerId);
        _item.setTimerId(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTimerItemStates);
        _item.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfScheduleItemStates);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_5));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setHeartbeat(_cursor.getInt(_cursorIndexOfHeartbeat));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfGroupState);
        _item.setGroupState(__largeListItemUiBeanConvert.gettingListFromString(_tmp_6));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupEntity> getAllByCurrentUid(final int uid) {
    // Filters by uid alone, so rows stored under any meshPwd for that uid are returned together,
    // including rows whose meshPwd is NULL.
    final String _sql = "select * from `group` where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfHeartbeat = CursorUtil.getColumnIndexOrThrow(_cursor, "heartbeat");
      final int _cursorIndexOfGroupState = CursorUtil.getColumnIndexOrThrow(_cursor, "groupState");
      // An empty list, not null, is returned when the uid has no rows.
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setGid(_cursor.getInt(_cursorIndexOfGid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSceneId);
        _item.setSceneId(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _item.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_1));
        _item.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTimerId);
        _item.setTimerId(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTimerItemStates);
        _item.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfScheduleItemStates);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_5));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setHeartbeat(_cursor.getInt(_cursorIndexOfHeartbeat));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfGroupState);
        _item.setGroupState(__largeListItemUiBeanConvert.gettingListFromString(_tmp_6));
        // Each row becomes its own GroupEntity, so changing one returned item does not affect the
        // others.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
