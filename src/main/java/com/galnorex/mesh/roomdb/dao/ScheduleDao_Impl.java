/*
 * Persists ScheduleEntity objects in the `schedule` table of a RoomDatabase and reads them back,
 * filtered by uid alone or by uid plus meshPwd. The constructor prepares five statement holders
 * tied to the one database, and each write method runs one of them inside its own transaction, so
 * a failure rolls that write back. The three read methods instead bind their arguments into a
 * pooled RoomSQLiteQuery and copy each cursor row field by field into a new ScheduleEntity. The 28
 * columns written by insert and update must stay in step with the columns read back, or a read
 * throws on a missing name.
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

import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScheduleDao over a single RoomDatabase; every method blocks the calling thread until
 * the SQL finishes.
 */
public final class ScheduleDao_Impl implements ScheduleDao {
  /**
   * Database that owns every transaction and statement used here; each other field is built from
   * it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole entity with INSERT OR REPLACE, so a row that collides on a key or unique column
   * is removed and replaced rather than raising an error.
   */
  private final EntityInsertionAdapter<ScheduleEntity> __insertionAdapterOfScheduleEntity;

  /**
   * Deletes the single row whose dbId matches the entity's; the other fields of the entity are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ScheduleEntity> __deletionAdapterOfScheduleEntity;

  /**
   * Rewrites every column of the row matched by dbId and reports how many rows changed.
   */
  private final EntityDeletionOrUpdateAdapter<ScheduleEntity> __updateAdapterOfScheduleEntity;

  /**
   * Reusable compiled statement that empties the table; acquired and released around each
   * deleteAll call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable compiled statement that deletes by uid and meshPwd together; its two arguments are
   * rebound on each deleteByUidMesh call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  /**
   * Only builds the statement holders; no SQL runs here, so constructing the DAO touches no rows.
   */
  public ScheduleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScheduleEntity = new EntityInsertionAdapter<ScheduleEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a dbId of 0 into NULL, so a new entity keeps dbId 0 and the database
        // supplies the key; a nonzero dbId is written as given and can replace an existing row.
        return "INSERT OR REPLACE INTO `schedule` (`dbId`,`sid`,`name`,`icon`,`uid`,`isEnable`,`startYear`,`startMonth`,`startDay`,`startHour`,`startMinute`,`startSecond`,`startAmPm`,`endYear`,`endMonth`,`endDay`,`endHour`,`endMinute`,`endSecond`,`endAmPm`,`repeat`,`eveType`,`eveD0`,`eveD1`,`eveD2`,`eveD3`,`swtichOff`,`meshPwd`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleEntity value) {
        // Bind positions follow the column list in createQuery; inserting or moving a column means
        // renumbering every later index here, in the update binder and in the read mappings.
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
        stmt.bindLong(5, value.getUid());
        // The boolean is stored as 1 or 0 because SQLite has no boolean type; the readers treat
        // any nonzero value as true.
        final int _tmp;
        _tmp = value.isEnable() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getStartYear());
        stmt.bindLong(8, value.getStartMonth());
        stmt.bindLong(9, value.getStartDay());
        stmt.bindLong(10, value.getStartHour());
        stmt.bindLong(11, value.getStartMinute());
        stmt.bindLong(12, value.getStartSecond());
        stmt.bindLong(13, value.getStartAmPm());
        stmt.bindLong(14, value.getEndYear());
        stmt.bindLong(15, value.getEndMonth());
        stmt.bindLong(16, value.getEndDay());
        stmt.bindLong(17, value.getEndHour());
        stmt.bindLong(18, value.getEndMinute());
        stmt.bindLong(19, value.getEndSecond());
        stmt.bindLong(20, value.getEndAmPm());
        stmt.bindLong(21, value.getRepeat());
        stmt.bindLong(22, value.getEveType());
        stmt.bindLong(23, value.getEveD0());
        stmt.bindLong(24, value.getEveD1());
        stmt.bindLong(25, value.getEveD2());
        stmt.bindLong(26, value.getEveD3());
        stmt.bindLong(27, value.getSwtichOff());
        // Null strings are bound as SQL NULL explicitly, since bindString does not accept null.
        if (value.getMeshPwd() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getMeshPwd());
        }
      }
    };
    // Row identity for deletion is dbId alone, so two entities with the same sid but different
    // dbId are separate rows.
    this.__deletionAdapterOfScheduleEntity = new EntityDeletionOrUpdateAdapter<ScheduleEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `schedule` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleEntity value) {
        stmt.bindLong(1, value.dbId);
      }
    };
    this.__updateAdapterOfScheduleEntity = new EntityDeletionOrUpdateAdapter<ScheduleEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement with an exception, which
        // update lets escape so its transaction rolls back instead of committing.
        return "UPDATE OR ABORT `schedule` SET `dbId` = ?,`sid` = ?,`name` = ?,`icon` = ?,`uid` = ?,`isEnable` = ?,`startYear` = ?,`startMonth` = ?,`startDay` = ?,`startHour` = ?,`startMinute` = ?,`startSecond` = ?,`startAmPm` = ?,`endYear` = ?,`endMonth` = ?,`endDay` = ?,`endHour` = ?,`endMinute` = ?,`endSecond` = ?,`endAmPm` = ?,`repeat` = ?,`eveType` = ?,`eveD0` = ?,`eveD1` = ?,`eveD2` = ?,`eveD3` = ?,`swtichOff` = ?,`meshPwd` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleEntity value) {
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
        stmt.bindLong(5, value.getUid());
        final int _tmp;
        _tmp = value.isEnable() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getStartYear());
        stmt.bindLong(8, value.getStartMonth());
        stmt.bindLong(9, value.getStartDay());
        stmt.bindLong(10, value.getStartHour());
        stmt.bindLong(11, value.getStartMinute());
        stmt.bindLong(12, value.getStartSecond());
        stmt.bindLong(13, value.getStartAmPm());
        stmt.bindLong(14, value.getEndYear());
        stmt.bindLong(15, value.getEndMonth());
        stmt.bindLong(16, value.getEndDay());
        stmt.bindLong(17, value.getEndHour());
        stmt.bindLong(18, value.getEndMinute());
        stmt.bindLong(19, value.getEndSecond());
        stmt.bindLong(20, value.getEndAmPm());
        stmt.bindLong(21, value.getRepeat());
        stmt.bindLong(22, value.getEveType());
        stmt.bindLong(23, value.getEveD0());
        stmt.bindLong(24, value.getEveD1());
        stmt.bindLong(25, value.getEveD2());
        stmt.bindLong(26, value.getEveD3());
        stmt.bindLong(27, value.getSwtichOff());
        if (value.getMeshPwd() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getMeshPwd());
        }
        // The 29th argument feeds the WHERE clause; since the SET also writes the same dbId, the
        // row keeps its key and only the other 27 columns change.
        stmt.bindLong(29, value.dbId);
      }
    };
    // Unfiltered delete that removes every schedule row regardless of uid or meshPwd.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from schedule";
        return _query;
      }
    };
    // Both conditions must hold; a row with a matching uid but another meshPwd is kept.
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from schedule where uid=? and meshPwd=?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the inserted or replacing row as reported by the insert, for example the
   * freshly assigned key when dbId was 0.
   */
  @Override
  public long insertReturnId(final ScheduleEntity entity) {
    // Each write starts with this check, which throws if the call is made from within a suspending
    // transaction, before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is captured before the commit is marked; an exception here skips
      // setTransactionSuccessful so endTransaction rolls the insert back.
      long _result = __insertionAdapterOfScheduleEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, committing only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row matching the entity's dbId; when no row matches nothing changes and no error
   * is raised.
   */
  @Override
  public void delete(final ScheduleEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count returned by handle is discarded, so callers cannot tell whether a row was
      // removed.
      __deletionAdapterOfScheduleEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 1 when a row with the entity's dbId existed and 0 when none did, in which case nothing
   * is inserted.
   */
  @Override
  public int update(final ScheduleEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Adding into a running total keeps the return value a plain count even though only one
      // entity is handled.
      _total += __updateAdapterOfScheduleEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears the whole table in one transaction, so either every row is removed or, on failure, none
   * is.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and handed back only after it
    // ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release must happen in finally; otherwise the holder would treat the statement as still in
      // use and compile a fresh one on every later call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Deletes every schedule row for this uid and meshPwd pair; a pair with no rows leaves the table
   * unchanged.
   */
  @Override
  public void deleteByUidMesh(final int uid, final String meshPwd) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUidMesh.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    // Passing null binds SQL NULL, and since NULL never compares equal in SQL, meshPwd = NULL
    // matches no row and nothing is deleted.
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

  /**
   * Returns every row for the uid and meshPwd pair, or an empty list when none match; a null
   * meshPwd always yields an empty list because the comparison with NULL is never true.
   */
  @Override
  public List<ScheduleEntity> getAll(final int uid, final String meshPwd) {
    final String _sql = "select * from schedule where uid=? and meshPwd=?";
    // Borrows a pooled query object sized for two arguments; it must be returned with release and
    // not touched afterwards.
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
    // Runs the query outside any explicit transaction and reads the cursor directly without
    // copying it, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name so the table's column order does not matter, but a missing name
      // throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfStartMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "startMonth");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
      final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
      final int _cursorIndexOfStartSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "startSecond");
      final int _cursorIndexOfStartAmPm = CursorUtil.getColumnIndexOrThrow(_cursor, "startAmPm");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfEndMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "endMonth");
      final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
      final int _cursorIndexOfEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endHour");
      final int _cursorIndexOfEndMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "endMinute");
      final int _cursorIndexOfEndSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "endSecond");
      final int _cursorIndexOfEndAmPm = CursorUtil.getColumnIndexOrThrow(_cursor, "endAmPm");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfEveType = CursorUtil.getColumnIndexOrThrow(_cursor, "eveType");
      final int _cursorIndexOfEveD0 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD0");
      final int _cursorIndexOfEveD1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD1");
      final int _cursorIndexOfEveD2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD2");
      final int _cursorIndexOfEveD3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD3");
      final int _cursorIndexOfSwtichOff = CursorUtil.getColumnIndexOrThrow(_cursor, "swtichOff");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      // The row count sizes the list up front so adding rows does not trigger regrowth.
      final List<ScheduleEntity> _result = new ArrayList<ScheduleEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so an empty result skips the loop and returns an
      // empty list.
      while(_cursor.moveToNext()) {
        final ScheduleEntity _item;
        final int _tmpDbId;
        // getInt on a NULL column yields 0, so a row with no key would come back with dbId 0.
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        _item = new ScheduleEntity();
        _item.dbId = _tmpDbId;
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnable);
        // Any nonzero stored value maps to true, for example 1 or 5, and only 0 maps to false.
        _tmpIsEnable = _tmp != 0;
        _item.setEnable(_tmpIsEnable);
        final int _tmpStartYear;
        _tmpStartYear = _cursor.getInt(_cursorIndexOfStartYear);
        _item.setStartYear(_tmpStartYear);
        final int _tmpStartMonth;
        _tmpStartMonth = _cursor.getInt(_cursorIndexOfStartMonth);
        _item.setStartMonth(_tmpStartMonth);
        final int _tmpStartDay;
        _tmpStartDay = _cursor.getInt(_cursorIndexOfStartDay);
        _item.setStartDay(_tmpStartDay);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        _item.setStartHour(_tmpStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        _item.setStartMinute(_tmpStartMinute);
        final int _tmpStartSecond;
        _tmpStartSecond = _cursor.getInt(_cursorIndexOfStartSecond);
        _item.setStartSecond(_tmpStartSecond);
        final int _tmpStartAmPm;
        _tmpStartAmPm = _cursor.getInt(_cursorIndexOfStartAmPm);
        _item.setStartAmPm(_tmpStartAmPm);
        final int _tmpEndYear;
        _tmpEndYear = _cursor.getInt(_cursorIndexOfEndYear);
        _item.setEndYear(_tmpEndYear);
        final int _tmpEndMonth;
        _tmpEndMonth = _cursor.getInt(_cursorIndexOfEndMonth);
        _item.setEndMonth(_tmpEndMonth);
        final int _tmpEndDay;
        _tmpEndDay = _cursor.getInt(_cursorIndexOfEndDay);
        _item.setEndDay(_tmpEndDay);
        final int _tmpEndHour;
        _tmpEndHour = _cursor.getInt(_cursorIndexOfEndHour);
        _item.setEndHour(_tmpEndHour);
        final int _tmpEndMinute;
        _tmpEndMinute = _cursor.getInt(_cursorIndexOfEndMinute);
        _item.setEndMinute(_tmpEndMinute);
        final int _tmpEndSecond;
        _tmpEndSecond = _cursor.getInt(_cursorIndexOfEndSecond);
        _item.setEndSecond(_tmpEndSecond);
        final int _tmpEndAmPm;
        _tmpEndAmPm = _cursor.getInt(_cursorIndexOfEndAmPm);
        _item.setEndAmPm(_tmpEndAmPm);
        final byte _tmpRepeat;
        // The value is read as a short and then narrowed to byte, keeping only its low eight bits,
        // so a stored 200 comes back as -56 and a stored 256 as 0.
        _tmpRepeat = (byte) _cursor.getShort(_cursorIndexOfRepeat);
        _item.setRepeat(_tmpRepeat);
        final byte _tmpEveType;
        _tmpEveType = (byte) _cursor.getShort(_cursorIndexOfEveType);
        _item.setEveType(_tmpEveType);
        final byte _tmpEveD0;
        _tmpEveD0 = (byte) _cursor.getShort(_cursorIndexOfEveD0);
        _item.setEveD0(_tmpEveD0);
        final byte _tmpEveD1;
        _tmpEveD1 = (byte) _cursor.getShort(_cursorIndexOfEveD1);
        _item.setEveD1(_tmpEveD1);
        final byte _tmpEveD2;
        _tmpEveD2 = (byte) _cursor.getShort(_cursorIndexOfEveD2);
        _item.setEveD2(_tmpEveD2);
        final byte _tmpEveD3;
        _tmpEveD3 = (byte) _cursor.getShort(_cursorIndexOfEveD3);
        _item.setEveD3(_tmpEveD3);
        final int _tmpSwtichOff;
        _tmpSwtichOff = _cursor.getInt(_cursorIndexOfSwtichOff);
        _item.setSwtichOff(_tmpSwtichOff);
        final String _tmpMeshPwd;
        // getString returns null for a NULL column, so nullable strings survive the round trip.
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, and both happen even
      // if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row matching all three keys, or null when none do, including whenever
   * meshPwd is null.
   */
  @Override
  public ScheduleEntity getById(final int sid, final int uid, final String meshPwd) {
    // limit 1 means that if several rows share this sid, uid and meshPwd, only whichever the
    // database yields first is returned.
    final String _sql = "select * from schedule where sid=? and uid=? and meshPwd=? limit 1";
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
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfStartMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "startMonth");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
      final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
      final int _cursorIndexOfStartSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "startSecond");
      final int _cursorIndexOfStartAmPm = CursorUtil.getColumnIndexOrThrow(_cursor, "startAmPm");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfEndMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "endMonth");
      final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
      final int _cursorIndexOfEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endHour");
      final int _cursorIndexOfEndMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "endMinute");
      final int _cursorIndexOfEndSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "endSecond");
      final int _cursorIndexOfEndAmPm = CursorUtil.getColumnIndexOrThrow(_cursor, "endAmPm");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfEveType = CursorUtil.getColumnIndexOrThrow(_cursor, "eveType");
      final int _cursorIndexOfEveD0 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD0");
      final int _cursorIndexOfEveD1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD1");
      final int _cursorIndexOfEveD2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD2");
      final int _cursorIndexOfEveD3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD3");
      final int _cursorIndexOfSwtichOff = CursorUtil.getColumnIndexOrThrow(_cursor, "swtichOff");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final ScheduleEntity _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch
      // without reading any column.
      if(_cursor.moveToFirst()) {
        final ScheduleEntity _tmp;
        _tmp = new ScheduleEntity();
        _tmp.dbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _tmp.setSid(_tmpSid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _tmp.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _tmp.setIcon(_tmpIcon);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _tmp.setUid(_tmpUid);
        final boolean _tmpIsEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnable);
        _tmpIsEnable = _tmp_1 != 0;
        _tmp.setEnable(_tmpIsEnable);
        final int _tmpStartYear;
        _tmpStartYear = _cursor.getInt(_cursorIndexOfStartYear);
        _tmp.setStartYear(_tmpStartYear);
        final int _tmpStartMonth;
        _tmpStartMonth = _cursor.getInt(_cursorIndexOfStartMonth);
        _tmp.setStartMonth(_tmpStartMonth);
        final int _tmpStartDay;
        _tmpStartDay = _cursor.getInt(_cursorIndexOfStartDay);
        _tmp.setStartDay(_tmpStartDay);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        _tmp.setStartHour(_tmpStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        _tmp.setStartMinute(_tmpStartMinute);
        final int _tmpStartSecond;
        _tmpStartSecond = _cursor.getInt(_cursorIndexOfStartSecond);
        _tmp.setStartSecond(_tmpStartSecond);
        final int _tmpStartAmPm;
        _tmpStartAmPm = _cursor.getInt(_cursorIndexOfStartAmPm);
        _tmp.setStartAmPm(_tmpStartAmPm);
        final int _tmpEndYear;
        _tmpEndYear = _cursor.getInt(_cursorIndexOfEndYear);
        _tmp.setEndYear(_tmpEndYear);
        final int _tmpEndMonth;
        _tmpEndMonth = _cursor.getInt(_cursorIndexOfEndMonth);
        _tmp.setEndMonth(_tmpEndMonth);
        final int _tmpEndDay;
        _tmpEndDay = _cursor.getInt(_cursorIndexOfEndDay);
        _tmp.setEndDay(_tmpEndDay);
        final int _tmpEndHour;
        _tmpEndHour = _cursor.getInt(_cursorIndexOfEndHour);
        _tmp.setEndHour(_tmpEndHour);
        final int _tmpEndMinute;
        _tmpEndMinute = _cursor.getInt(_cursorIndexOfEndMinute);
        _tmp.setEndMinute(_tmpEndMinute);
        final int _tmpEndSecond;
        _tmpEndSecond = _cursor.getInt(_cursorIndexOfEndSecond);
        _tmp.setEndSecond(_tmpEndSecond);
        final int _tmpEndAmPm;
        _tmpEndAmPm = _cursor.getInt(_cursorIndexOfEndAmPm);
        _tmp.setEndAmPm(_tmpEndAmPm);
        final byte _tmpRepeat;
        _tmpRepeat = (byte) _cursor.getShort(_cursorIndexOfRepeat);
        _tmp.setRepeat(_tmpRepeat);
        final byte _tmpEveType;
        _tmpEveType = (byte) _cursor.getShort(_cursorIndexOfEveType);
        _tmp.setEveType(_tmpEveType);
        final byte _tmpEveD0;
        _tmpEveD0 = (byte) _cursor.getShort(_cursorIndexOfEveD0);
        _tmp.setEveD0(_tmpEveD0);
        final byte _tmpEveD1;
        _tmpEveD1 = (byte) _cursor.getShort(_cursorIndexOfEveD1);
        _tmp.setEveD1(_tmpEveD1);
        final byte _tmpEveD2;
        _tmpEveD2 = (byte) _cursor.getShort(_cursorIndexOfEveD2);
        _tmp.setEveD2(_tmpEveD2);
        final byte _tmpEveD3;
        _tmpEveD3 = (byte) _cursor.getShort(_cursorIndexOfEveD3);
        _tmp.setEveD3(_tmpEveD3);
        final int _tmpSwtichOff;
        _tmpSwtichOff = _cursor.getInt(_cursorIndexOfSwtichOff);
        _tmp.setSwtichOff(_tmpSwtichOff);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _tmp.setMeshPwd(_tmpMeshPwd);
        _result = _tmp;
      } else {
        // Null is the only signal that no row matched; callers must check for it before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with this uid whatever its meshPwd, so rows stored under several meshPwd
   * values all appear together.
   */
  @Override
  public List<ScheduleEntity> getAllByCurrentUid(final int uid) {
    // Only uid is filtered, so a single query argument is bound.
    final String _sql = "select * from schedule where uid=? ";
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
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnable");
      final int _cursorIndexOfStartYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
      final int _cursorIndexOfStartMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "startMonth");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
      final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
      final int _cursorIndexOfStartSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "startSecond");
      final int _cursorIndexOfStartAmPm = CursorUtil.getColumnIndexOrThrow(_cursor, "startAmPm");
      final int _cursorIndexOfEndYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
      final int _cursorIndexOfEndMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "endMonth");
      final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
      final int _cursorIndexOfEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endHour");
      final int _cursorIndexOfEndMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "endMinute");
      final int _cursorIndexOfEndSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "endSecond");
      final int _cursorIndexOfEndAmPm = CursorUtil.getColumnIndexOrThrow(_cursor, "endAmPm");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfEveType = CursorUtil.getColumnIndexOrThrow(_cursor, "eveType");
      final int _cursorIndexOfEveD0 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD0");
      final int _cursorIndexOfEveD1 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD1");
      final int _cursorIndexOfEveD2 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD2");
      final int _cursorIndexOfEveD3 = CursorUtil.getColumnIndexOrThrow(_cursor, "eveD3");
      final int _cursorIndexOfSwtichOff = CursorUtil.getColumnIndexOrThrow(_cursor, "swtichOff");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      // Sized from the cursor count as in getAll; an empty cursor gives an empty, non-null list.
      final List<ScheduleEntity> _result = new ArrayList<ScheduleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScheduleEntity _item;
        _item = new ScheduleEntity();
        // The key is read straight into the public dbId field instead of through a setter,
        // matching how the writers read value.dbId.
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpSid;
        _tmpSid = _cursor.getInt(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnable);
        _tmpIsEnable = _tmp != 0;
        _item.setEnable(_tmpIsEnable);
        final int _tmpStartYear;
        _tmpStartYear = _cursor.getInt(_cursorIndexOfStartYear);
        _item.setStartYear(_tmpStartYear);
        final int _tmpStartMonth;
        _tmpStartMonth = _cursor.getInt(_cursorIndexOfStartMonth);
        _item.setStartMonth(_tmpStartMonth);
        final int _tmpStartDay;
        _tmpStartDay = _cursor.getInt(_cursorIndexOfStartDay);
        _item.setStartDay(_tmpStartDay);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        _item.setStartHour(_tmpStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        _item.setStartMinute(_tmpStartMinute);
        final int _tmpStartSecond;
        _tmpStartSecond = _cursor.getInt(_cursorIndexOfStartSecond);
        _item.setStartSecond(_tmpStartSecond);
        final int _tmpStartAmPm;
        _tmpStartAmPm = _cursor.getInt(_cursorIndexOfStartAmPm);
        _item.setStartAmPm(_tmpStartAmPm);
        final int _tmpEndYear;
        _tmpEndYear = _cursor.getInt(_cursorIndexOfEndYear);
        _item.setEndYear(_tmpEndYear);
        final int _tmpEndMonth;
        _tmpEndMonth = _cursor.getInt(_cursorIndexOfEndMonth);
        _item.setEndMonth(_tmpEndMonth);
        final int _tmpEndDay;
        _tmpEndDay = _cursor.getInt(_cursorIndexOfEndDay);
        _item.setEndDay(_tmpEndDay);
        final int _tmpEndHour;
        _tmpEndHour = _cursor.getInt(_cursorIndexOfEndHour);
        _item.setEndHour(_tmpEndHour);
        final int _tmpEndMinute;
        _tmpEndMinute = _cursor.getInt(_cursorIndexOfEndMinute);
        _item.setEndMinute(_tmpEndMinute);
        final int _tmpEndSecond;
        _tmpEndSecond = _cursor.getInt(_cursorIndexOfEndSecond);
        _item.setEndSecond(_tmpEndSecond);
        final int _tmpEndAmPm;
        _tmpEndAmPm = _cursor.getInt(_cursorIndexOfEndAmPm);
        _item.setEndAmPm(_tmpEndAmPm);
        final byte _tmpRepeat;
        // The same narrowing to byte as in getAll applies, so values outside -128 to 127 wrap on
        // the way back.
        _tmpRepeat = (byte) _cursor.getShort(_cursorIndexOfRepeat);
        _item.setRepeat(_tmpRepeat);
        final byte _tmpEveType;
        _tmpEveType = (byte) _cursor.getShort(_cursorIndexOfEveType);
        _item.setEveType(_tmpEveType);
        final byte _tmpEveD0;
        _tmpEveD0 = (byte) _cursor.getShort(_cursorIndexOfEveD0);
        _item.setEveD0(_tmpEveD0);
        final byte _tmpEveD1;
        _tmpEveD1 = (byte) _cursor.getShort(_cursorIndexOfEveD1);
        _item.setEveD1(_tmpEveD1);
        final byte _tmpEveD2;
        _tmpEveD2 = (byte) _cursor.getShort(_cursorIndexOfEveD2);
        _item.setEveD2(_tmpEveD2);
        final byte _tmpEveD3;
        _tmpEveD3 = (byte) _cursor.getShort(_cursorIndexOfEveD3);
        _item.setEveD3(_tmpEveD3);
        final int _tmpSwtichOff;
        _tmpSwtichOff = _cursor.getInt(_cursorIndexOfSwtichOff);
        _item.setSwtichOff(_tmpSwtichOff);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returning the query to the pool last keeps it unavailable to other callers until its
      // cursor is closed.
      _statement.release();
    }
  }
}
