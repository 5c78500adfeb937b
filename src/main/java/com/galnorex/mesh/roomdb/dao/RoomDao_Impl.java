/*
 * Reads and writes rows of the room table through one RoomDatabase, turning each row into a
 * RoomEntity and each RoomEntity back into bound statement arguments. The constructor builds three
 * entity adapters (insert-or-replace, delete by dbId, update by dbId) and two shared delete
 * statements once, and the methods below reuse them on each call. The write methods follow one
 * sequence: check the thread is not in a suspending transaction, begin, run, mark successful, then
 * end in finally, so a thrown exception rolls the write back. The query methods acquire a pooled
 * RoomSQLiteQuery, bind arguments by position, look up columns by name, and close the cursor and
 * release the query in finally. The reads filter by uid and meshPwd, except getAllByCurrentUid,
 * which filters by uid alone, and getByDbId, which filters by the key alone.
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

import com.galnorex.mesh.roomdb.entitys.RoomEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the room table (rooms and floors of a mesh). Every write runs in its own transaction;
 * every read maps all ten columns into a new RoomEntity per row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDao_Impl implements RoomDao {
  // The database that all adapters and shared statements are bound to; its beginTransaction and
  // endTransaction calls frame every write in this class.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting an entity whose dbId already exists replaces that row
  // instead of failing on the key.
  private final EntityInsertionAdapter<RoomEntity> __insertionAdapterOfRoomEntity;

  // Matches rows by dbId alone; the other fields of the passed entity play no part in which row is
  // removed.
  private final EntityDeletionOrUpdateAdapter<RoomEntity> __deletionAdapterOfRoomEntity;

  // Matches rows by dbId alone and rewrites all ten columns, including fields the caller did not
  // change.
  private final EntityDeletionOrUpdateAdapter<RoomEntity> __updateAdapterOfRoomEntity;

  // A SharedSQLiteStatement hands out one reusable compiled statement; each acquire in this class
  // is paired with a release in a finally block so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds every adapter and shared statement once per DAO instance, so the SQL text in each
  // createQuery is fixed for the lifetime of this object.
  public RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomEntity = new EntityInsertionAdapter<RoomEntity>(__db) {
      @Override
      public String createQuery() {
        // A key of 0 is bound as NULL by nullif, so a new entity gets its key from the table.
        return "INSERT OR REPLACE INTO `room` (`dbId`,`rid`,`name`,`icon`,`floor`,`bg`,`meshPwd`,`uid`,`isEmptyFloor`,`isSecleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions 1 to 10 must follow the column order in createQuery exactly; swapping
      // two bind calls would silently store a value in the wrong column.
      @Override
      public void bind(SupportSQLiteStatement stmt, RoomEntity value) {
        // The raw dbId is bound here and nullif in the SQL decides what it means: dbId 0 becomes
        // NULL and the table assigns a key, while dbId 7 replaces any existing row 7.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getRid());
        // Each nullable string is bound with bindNull when null because bindString does not accept
        // a null value; the column then stores SQL NULL.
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
        if (value.getFloor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFloor());
        }
        if (value.getBg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBg());
        }
        if (value.getMeshPwd() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMeshPwd());
        }
        stmt.bindLong(8, value.getUid());
        // Booleans are stored as 1 for true and 0 for false; the read methods turn them back with
        // a non-zero test, so both sides must keep this encoding.
        final int _tmp = value.isEmptyFloor() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1 = value.isSecleted() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
      }
    };
    // Deleting an entity whose dbId matches no row changes nothing and raises no error.
    this.__deletionAdapterOfRoomEntity = new EntityDeletionOrUpdateAdapter<RoomEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `room` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomEntity value) {
        stmt.bindLong(1, value.dbId);
      }
    };
    // UPDATE OR ABORT makes a constraint violation stop this statement with an exception rather
    // than skipping or replacing rows.
    this.__updateAdapterOfRoomEntity = new EntityDeletionOrUpdateAdapter<RoomEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `room` SET `dbId` = ?,`rid` = ?,`name` = ?,`icon` = ?,`floor` = ?,`bg` = ?,`meshPwd` = ?,`uid` = ?,`isEmptyFloor` = ?,`isSecleted` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomEntity value) {
        // The SET list writes dbId too, using the same value that the WHERE clause at parameter 11
        // matches on, so the key itself never changes here.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getRid());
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
        if (value.getFloor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFloor());
        }
        if (value.getBg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBg());
        }
        if (value.getMeshPwd() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMeshPwd());
        }
        stmt.bindLong(8, value.getUid());
        final int _tmp = value.isEmptyFloor() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1 = value.isSecleted() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // Parameter 11 feeds the WHERE clause; an entity whose dbId is absent from the table
        // updates zero rows without an error.
        stmt.bindLong(11, value.dbId);
      }
    };
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With meshPwd bound as NULL, the test meshPwd=? is never true in SQL, so that call
        // deletes nothing even when the uid has rooms.
        final String _query = "delete from room where uid=? and meshPwd=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this clears rooms for every uid.
        final String _query = "delete from room";
        return _query;
      }
    };
  }

  /**
   * Returns the row id SQLite reports for the inserted row.
   */
  @Override
  public long insert(final RoomEntity room) {
    // Throws if the calling thread is inside a suspending Room transaction, because this blocking
    // call would not join that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRoomEntity.insertAndReturnId(room);
      // Marking success before endTransaction is what commits; if insertAndReturnId throws, this
      // line is skipped and the endTransaction in finally rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RoomEntity room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded, so the caller cannot tell
      // whether a row matched.
      __deletionAdapterOfRoomEntity.handle(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RoomEntity room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If UPDATE OR ABORT raises a constraint error, setTransactionSuccessful is skipped and the
      // finally block rolls back.
      __updateAdapterOfRoomEntity.handle(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUidMesh(final int uid, final String meshPwd) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction begins; the statement is returned to the shared
    // slot only in the finally below, after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUidMesh.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    // A null meshPwd is bound as NULL, which matches no rows in the equality test, so nothing is
    // deleted for that uid.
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
      // Releasing after endTransaction lets the next deleteByUidMesh call reuse this compiled
      // statement; skipping the release would force a fresh statement on the next call.
      __preparedStmtOfDeleteByUidMesh.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquire and release bracket the transaction the same way as in deleteByUidMesh; this
    // statement takes no arguments.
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

  /**
   * Binds in the order the repository passes them: uid, floor name, then the mesh passphrase.
   */
  @Override
  public List<RoomEntity> getByFloor(final int uid, final String floor, final String meshPwd) {
    final String _sql = "select * from room where uid=? and floor=? and meshPwd=?";
    // The second argument is the placeholder count and must match the three question marks; the
    // pooled query is handed back by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    // A null floor or meshPwd is bound as NULL, and floor=NULL or meshPwd=NULL is never true in
    // SQL, so such a call returns an empty list.
    if (floor == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, floor);
    }
    _argIndex = 3;
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    __db.assertNotSuspendingTransaction();
    // The third argument false returns the live cursor instead of an in-memory copy, and null
    // means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the table's column order does not matter, but a missing
      // column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEmptyFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyFloor");
      final int _cursorIndexOfIsSecleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecleted");
      // No match gives an empty list, never null; getCount only sizes the list up front.
      final List<RoomEntity> _result = new ArrayList<RoomEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoomEntity _item;
        _item = new RoomEntity();
        final int _tmpDbId;
        // An SQLite cursor returns 0 from getInt for a NULL column, so a NULL uid, rid or flag
        // reads back as 0 or false.
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.dbId = _tmpDbId;
        final int _tmpRid;
        _tmpRid = _cursor.getInt(_cursorIndexOfRid);
        _item.setRid(_tmpRid);
        final String _tmpName;
        // getString returns null for a NULL column, which matches how the adapters write null
        // strings.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpFloor;
        _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
        _item.setFloor(_tmpFloor);
        final String _tmpBg;
        _tmpBg = _cursor.getString(_cursorIndexOfBg);
        _item.setBg(_tmpBg);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsEmptyFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmptyFloor);
        // Any non-zero stored value reads as true: 1 gives true, 0 gives false.
        _tmpIsEmptyFloor = _tmp != 0;
        _item.setEmptyFloor(_tmpIsEmptyFloor);
        final boolean _tmpIsSecleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecleted);
        _tmpIsSecleted = _tmp_1 != 0;
        _item.setSecleted(_tmpIsSecleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, whether mapping succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rooms on the first floor whose isEmptyFloor flag equals isEmpty.
   */
  @Override
  public List<RoomEntity> isFirstFloorEmpty(final int uid, final String meshPwd, final boolean isEmpty) {
    // The floor is not a parameter; it comes from RoomEntity.FIRST_FLOOR, and only uid, meshPwd
    // and the flag vary per call.
    final String _sql = "select * from room where uid=? and meshPwd=? and floor=? and isEmptyFloor=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    _argIndex = 3;
    // If the constant were null it would bind as NULL and floor=NULL would match no rows, giving
    // an empty list.
    if (RoomEntity.FIRST_FLOOR == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, RoomEntity.FIRST_FLOOR);
    }
    _argIndex = 4;
    // The flag uses the same 1 or 0 encoding as the write adapters, so isEmpty false selects rows
    // stored with isEmptyFloor 0.
    final int _tmpArg4 = isEmpty ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpArg4);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEmptyFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyFloor");
      final int _cursorIndexOfIsSecleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecleted");
      final List<RoomEntity> _result = new ArrayList<RoomEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoomEntity _item;
        _item = new RoomEntity();
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.dbId = _tmpDbId;
        final int _tmpRid;
        _tmpRid = _cursor.getInt(_cursorIndexOfRid);
        _item.setRid(_tmpRid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpFloor;
        _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
        _item.setFloor(_tmpFloor);
        final String _tmpBg;
        _tmpBg = _cursor.getString(_cursorIndexOfBg);
        _item.setBg(_tmpBg);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsEmptyFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmptyFloor);
        _tmpIsEmptyFloor = _tmp != 0;
        _item.setEmptyFloor(_tmpIsEmptyFloor);
        final boolean _tmpIsSecleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecleted);
        _tmpIsSecleted = _tmp_1 != 0;
        _item.setSecleted(_tmpIsSecleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rooms on the second floor whose isEmptyFloor flag equals isEmpty.
   */
  @Override
  public List<RoomEntity> isSecondFloorEmpty(final int uid, final String meshPwd, final boolean isEmpty) {
    // The SQL text is identical to isFirstFloorEmpty; the two methods differ only in the floor
    // constant bound at position 3.
    final String _sql = "select * from room where uid=? and meshPwd=? and floor=? and isEmptyFloor=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    _argIndex = 3;
    // Binds RoomEntity.SECEND_FLOOR by the same null rule as the first-floor query.
    if (RoomEntity.SECEND_FLOOR == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, RoomEntity.SECEND_FLOOR);
    }
    _argIndex = 4;
    final int _tmpArg4 = isEmpty ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpArg4);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEmptyFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyFloor");
      final int _cursorIndexOfIsSecleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecleted");
      final List<RoomEntity> _result = new ArrayList<RoomEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoomEntity _item;
        _item = new RoomEntity();
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.dbId = _tmpDbId;
        final int _tmpRid;
        _tmpRid = _cursor.getInt(_cursorIndexOfRid);
        _item.setRid(_tmpRid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpFloor;
        _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
        _item.setFloor(_tmpFloor);
        final String _tmpBg;
        _tmpBg = _cursor.getString(_cursorIndexOfBg);
        _item.setBg(_tmpBg);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsEmptyFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmptyFloor);
        _tmpIsEmptyFloor = _tmp != 0;
        _item.setEmptyFloor(_tmpIsEmptyFloor);
        final boolean _tmpIsSecleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecleted);
        _tmpIsSecleted = _tmp_1 != 0;
        _item.setSecleted(_tmpIsSecleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RoomEntity> getAll(final int uid, final String meshPwd) {
    // Returns every room row for this uid and meshPwd, on all floors, with no ordering clause, so
    // row order is not fixed.
    final String _sql = "select * from room where uid=? and meshPwd=?";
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
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEmptyFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyFloor");
      final int _cursorIndexOfIsSecleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecleted");
      final List<RoomEntity> _result = new ArrayList<RoomEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoomEntity _item;
        _item = new RoomEntity();
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.dbId = _tmpDbId;
        final int _tmpRid;
        _tmpRid = _cursor.getInt(_cursorIndexOfRid);
        _item.setRid(_tmpRid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpFloor;
        _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
        _item.setFloor(_tmpFloor);
        final String _tmpBg;
        _tmpBg = _cursor.getString(_cursorIndexOfBg);
        _item.setBg(_tmpBg);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsEmptyFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmptyFloor);
        _tmpIsEmptyFloor = _tmp != 0;
        _item.setEmptyFloor(_tmpIsEmptyFloor);
        final boolean _tmpIsSecleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecleted);
        _tmpIsSecleted = _tmp_1 != 0;
        _item.setSecleted(_tmpIsSecleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds in the order the repository passes them: rid, uid, then the mesh passphrase. Returns null
   * when no room matches.
   */
  @Override
  public RoomEntity getByRid(final int rid, final int uid, final String meshPwd) {
    // limit 1 with no ORDER BY means that if several rows share rid, uid and meshPwd, SQL does not
    // fix which of them is returned.
    final String _sql = "select * from room where rid=? and uid=? and meshPwd=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rid);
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
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEmptyFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyFloor");
      final int _cursorIndexOfIsSecleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecleted");
      final RoomEntity _result;
      // moveToFirst returns false on an empty result, which sends the method to the null branch
      // instead of building an entity.
      if(_cursor.moveToFirst()) {
        _result = new RoomEntity();
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.dbId = _tmpDbId;
        final int _tmpRid;
        _tmpRid = _cursor.getInt(_cursorIndexOfRid);
        _result.setRid(_tmpRid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final String _tmpFloor;
        _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
        _result.setFloor(_tmpFloor);
        final String _tmpBg;
        _tmpBg = _cursor.getString(_cursorIndexOfBg);
        _result.setBg(_tmpBg);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _result.setMeshPwd(_tmpMeshPwd);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final boolean _tmpIsEmptyFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmptyFloor);
        _tmpIsEmptyFloor = _tmp != 0;
        _result.setEmptyFloor(_tmpIsEmptyFloor);
        final boolean _tmpIsSecleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecleted);
        _tmpIsSecleted = _tmp_1 != 0;
        _result.setSecleted(_tmpIsSecleted);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Filters by uid only, so rooms from every meshPwd of this uid are returned together.
  @Override
  public List<RoomEntity> getAllByCurrentUid(final int uid) {
    final String _sql = "select * from room where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEmptyFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyFloor");
      final int _cursorIndexOfIsSecleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecleted");
      final List<RoomEntity> _result = new ArrayList<RoomEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoomEntity _item;
        _item = new RoomEntity();
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.dbId = _tmpDbId;
        final int _tmpRid;
        _tmpRid = _cursor.getInt(_cursorIndexOfRid);
        _item.setRid(_tmpRid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpFloor;
        _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
        _item.setFloor(_tmpFloor);
        final String _tmpBg;
        _tmpBg = _cursor.getString(_cursorIndexOfBg);
        _item.setBg(_tmpBg);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsEmptyFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmptyFloor);
        _tmpIsEmptyFloor = _tmp != 0;
        _item.setEmptyFloor(_tmpIsEmptyFloor);
        final boolean _tmpIsSecleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecleted);
        _tmpIsSecleted = _tmp_1 != 0;
        _item.setSecleted(_tmpIsSecleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null when no row has this dbId.
   */
  @Override
  public RoomEntity getByDbId(final int dbId) {
    // The query has no limit, but only the first row is read below; the cursor is closed with any
    // further rows left unread.
    final String _sql = "select * from room where dbId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dbId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEmptyFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmptyFloor");
      final int _cursorIndexOfIsSecleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecleted");
      final RoomEntity _result;
      // An empty cursor gives null; otherwise the first row is mapped with the same column rules
      // as the list queries.
      if(_cursor.moveToFirst()) {
        _result = new RoomEntity();
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.dbId = _tmpDbId;
        final int _tmpRid;
        _tmpRid = _cursor.getInt(_cursorIndexOfRid);
        _result.setRid(_tmpRid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final String _tmpFloor;
        _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
        _result.setFloor(_tmpFloor);
        final String _tmpBg;
        _tmpBg = _cursor.getString(_cursorIndexOfBg);
        _result.setBg(_tmpBg);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _result.setMeshPwd(_tmpMeshPwd);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final boolean _tmpIsEmptyFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEmptyFloor);
        _tmpIsEmptyFloor = _tmp != 0;
        _result.setEmptyFloor(_tmpIsEmptyFloor);
        final boolean _tmpIsSecleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSecleted);
        _tmpIsSecleted = _tmp_1 != 0;
        _result.setSecleted(_tmpIsSecleted);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
