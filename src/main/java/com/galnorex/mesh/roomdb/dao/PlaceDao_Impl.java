/*
 * Maps PlaceEntity objects to rows of the SQLite table `place` and back for the PlaceDao
 * interface, using one RoomDatabase. The constructor compiles the write statements once. Insert,
 * delete and update pass an entity to an adapter that binds its fields by position, while the two
 * bulk deletes borrow a shared compiled statement and hand it back afterwards. Every write runs in
 * its own begin, mark-successful, end transaction, so an exception before the mark rolls it back.
 * Every read binds its arguments into a pooled query and walks the cursor with the same
 * eight-column mapping, storing booleans as 1/0 and the key bytes as a blob.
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

import com.galnorex.mesh.roomdb.entitys.PlaceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The warning suppression covers the typed adapters and statements below; it has no effect at
 * runtime.
 */
@SuppressWarnings("unchecked")
public final class PlaceDao_Impl implements PlaceDao {
  /**
   * The one database that every statement, adapter and query in this class runs against and opens
   * transactions on; it is supplied by the caller and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once and reused for each insertReturnId call; it binds all eight columns of an entity
   * into the INSERT OR REPLACE statement.
   */
  private final EntityInsertionAdapter<PlaceEntity> __insertionAdapterOfPlaceEntity;

  /**
   * Deletes by primary key alone, so only the entity's pid matters when delete is called; every
   * other field is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<PlaceEntity> __deletionAdapterOfPlaceEntity;

  /**
   * Rewrites every column of the row whose pid matches the entity's pid, using the UPDATE OR ABORT
   * statement built in the constructor.
   */
  private final EntityDeletionOrUpdateAdapter<PlaceEntity> __updateAdapterOfPlaceEntity;

  /**
   * A shared compiled statement for wiping the whole table; it must be acquired before use and
   * released afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * A shared compiled statement that deletes rows matching both a uid and a passphrase; its two
   * parameters are rebound on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  /**
   * Builds all five write statements up front so each DAO call only binds values and executes; the
   * read queries are built per call instead, because their arguments differ each time.
   */
  public PlaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaceEntity = new EntityInsertionAdapter<PlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a pid of 0 into NULL, so an entity that has no key yet does not claim
        // key 0: pid 0 binds NULL, pid 7 binds 7. OR REPLACE means a row that conflicts on a
        // unique constraint is removed and replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `place` (`pid`,`name`,`passphrase`,`networkKey`,`hostControlId`,`uid`,`isCurrentNetwork`,`offLineMode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaceEntity value) {
        // Parameter positions follow the column order in the INSERT text above, so a new column
        // has to be added in the same slot in both places.
        stmt.bindLong(1, value.getPid());
        // Nullable strings and blobs are bound as SQL NULL explicitly, because binding a null
        // reference with bindString or bindBlob would throw.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPassphrase() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassphrase());
        }
        if (value.getNetworkKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getNetworkKey());
        }
        // hostControlId and uid are ints that are widened to long for binding, so they are stored
        // unchanged.
        stmt.bindLong(5, value.getHostControlId());
        stmt.bindLong(6, value.getUid());
        // SQLite has no boolean type, so the flag is stored as the integer 1 for true and 0 for
        // false; the read methods turn any non-zero value back into true.
        final int _tmp = value.getIsCurrentNetwork() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // offLineMode follows the same 1/0 encoding as isCurrentNetwork, so a row written with
        // true reads back as 1.
        final int _tmp_1 = value.isOffLineMode() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfPlaceEntity = new EntityDeletionOrUpdateAdapter<PlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // Only pid is in the WHERE clause; if no row has that pid the statement deletes nothing
        // and raises no error.
        return "DELETE FROM `place` WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaceEntity value) {
        stmt.bindLong(1, value.getPid());
      }
    };
    this.__updateAdapterOfPlaceEntity = new EntityDeletionOrUpdateAdapter<PlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // pid is both set and matched, so the key column is rewritten with its own value. OR ABORT
        // makes a constraint violation abort this statement and throw, rather than replacing other
        // rows as the insert does.
        return "UPDATE OR ABORT `place` SET `pid` = ?,`name` = ?,`passphrase` = ?,`networkKey` = ?,`hostControlId` = ?,`uid` = ?,`isCurrentNetwork` = ?,`offLineMode` = ? WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaceEntity value) {
        // Positions 1 to 8 mirror the insert binding exactly, including the null checks and the
        // 1/0 booleans, so both writes store a field the same way.
        stmt.bindLong(1, value.getPid());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPassphrase() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassphrase());
        }
        if (value.getNetworkKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getNetworkKey());
        }
        stmt.bindLong(5, value.getHostControlId());
        stmt.bindLong(6, value.getUid());
        final int _tmp = value.getIsCurrentNetwork() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1 = value.isOffLineMode() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // The ninth parameter is the WHERE pid. It repeats the value bound at position 1, so an
        // update can never move a row to a different key.
        stmt.bindLong(9, value.getPid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so it empties the table in one statement without
        // reading any rows.
        final String _query = "delete from place";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold. A row whose passphrase is NULL is never matched, because in
        // SQL a comparison with NULL is not true.
        final String _query = "delete from place where uid=? and passphrase=?";
        return _query;
      }
    };
  }

  @Override
  public long insertReturnId(final PlaceEntity entity) {
    // Room raises an error if this blocking call is made inside a coroutine-based transaction,
    // where it could deadlock; every method in this class checks this before touching the
    // database.
    __db.assertNotSuspendingTransaction();
    // Wrapping the single insert in a transaction means that if the adapter throws, endTransaction
    // in the finally block rolls the write back instead of committing it.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the row just written. With OR REPLACE, a replaced row is
      // deleted and a new one inserted, so the id belongs to the new row.
      long _result = __insertionAdapterOfPlaceEntity.insertAndReturnId(entity);
      // Marking success before endTransaction is what lets the insert commit; if an exception
      // skips this line, the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, so a transaction is never left open on the database.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PlaceEntity placeEntity) {
    // Same transaction pattern as insertReturnId: assert, begin, act, mark success, then end in
    // the finally block.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's pid and runs the DELETE. Its affected-row count is discarded, so
      // a caller cannot tell whether a row existed.
      __deletionAdapterOfPlaceEntity.handle(placeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PlaceEntity placeEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE matched by pid; an entity whose pid is not in the table changes nothing
      // and raises no error.
      __updateAdapterOfPlaceEntity.handle(placeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts, and the finally block
    // releases it after the transaction ends, so it goes back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but this method discards the
      // count.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release must follow every acquire; otherwise the next call compiles a fresh statement
      // instead of reusing this one.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByUidMesh(final int uid, final String meshPwd) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound into the shared statement before the transaction opens. They are rebound
    // on every call, so values from an earlier call never leak into this one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUidMesh.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    // A null meshPwd binds NULL, and `passphrase = NULL` is never true in SQL, so that call
    // deletes no rows at all.
    if (meshPwd == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meshPwd);
    }
    // The delete runs inside its own transaction, so a failure rolls back any rows it had already
    // removed.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is handed back only after the transaction has ended, as in deleteAll.
      __preparedStmtOfDeleteByUidMesh.release(_stmt);
    }
  }

  @Override
  public List<PlaceEntity> getPlaceByUid(final int uid) {
    // The query returns every row with this uid, in no guaranteed order because there is no ORDER
    // BY.
    final String _sql = "select * from place where uid=?";
    // acquire takes a pooled query object sized for one argument. The finally block releases it so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    // As with the writes, this fails fast if called from a coroutine-based transaction instead of
    // blocking inside it.
    __db.assertNotSuspendingTransaction();
    // The query runs without copying the cursor and without a cancellation signal; the cursor must
    // be closed by this method, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. select * always includes all
      // eight columns, and a missing one would throw here rather than corrupt the mapping.
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      // Sizing the list from the cursor's row count avoids regrowing it; an empty result gives an
      // empty list, never null.
      final List<PlaceEntity> _result = new ArrayList<PlaceEntity>(_cursor.getCount());
      // Each row becomes a new PlaceEntity, filled through its setters one column at a time.
      while (_cursor.moveToNext()) {
        final PlaceEntity _item;
        _item = new PlaceEntity();
        final int _tmpPid;
        // getInt reads pid as an int even though it was bound as a long, so it round-trips only
        // while the key fits in 32 bits.
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpName;
        // getString and getBlob return null for a SQL NULL, so a name, passphrase or key stored as
        // NULL comes back as null rather than an empty value.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _item.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _item.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        // getInt returns 0 for a NULL column, so a NULL hostControlId or uid reads as 0.
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _item.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        // Any non-zero stored value becomes true, so 1 is true and 0 is false, matching the 1/0
        // written by the adapters.
        _tmpIsCurrentNetwork = _tmp != 0;
        _item.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _item.setOffLineMode(_tmpOffLineMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor and then releasing the statement in the finally block happens whether
      // the mapping succeeds or throws.
      _statement.release();
    }
  }

  @Override
  public List<PlaceEntity> getPlaceByUidMesh(final int uid, final String mesh) {
    // Both the uid and the passphrase must match, so a null mesh matches nothing and the method
    // returns an empty list.
    final String _sql = "select * from place where uid=? and passphrase=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    // The second parameter is bound as NULL or as a string, following the same rule as
    // deleteByUidMesh.
    if (mesh == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mesh);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      // The list has one entry per matching row, in the order SQLite returns them; no order is
      // guaranteed.
      final List<PlaceEntity> _result = new ArrayList<PlaceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaceEntity _item;
        _item = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _item.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _item.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _item.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _item.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _item.setOffLineMode(_tmpOffLineMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlaceEntity> getPlaceByMesh(final String mesh) {
    // Filters only on passphrase, so rows with any uid are returned together.
    final String _sql = "select * from place where passphrase=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null mesh the WHERE clause compares with NULL, which is never true, so the result is
    // an empty list.
    if (mesh == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mesh);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      // Each row is mapped with the same eight setters as in getPlaceByUid, so a change to the
      // columns must be repeated in every read method.
      final List<PlaceEntity> _result = new ArrayList<PlaceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaceEntity _item;
        _item = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _item.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _item.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _item.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _item.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _item.setOffLineMode(_tmpOffLineMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlaceEntity getSigPlaceByMesh(final String mesh) {
    // Same query as getPlaceByMesh, without a LIMIT. Only the first returned row is mapped, and
    // with no ORDER BY, which row comes first is not defined when several match.
    final String _sql = "select * from place where passphrase=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mesh == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mesh);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      final PlaceEntity _result;
      // moveToFirst returns false when the cursor is empty; that case falls to the else branch and
      // yields null.
      if(_cursor.moveToFirst()) {
        _result = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _result.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _result.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _result.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _result.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _result.setOffLineMode(_tmpOffLineMode);
      } else {
        // Callers must handle null: it is returned for no match and also for a null mesh, which
        // matches nothing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlaceEntity getById(final int pid) {
    // Looks up a single row by its pid key; any later rows on the cursor would be ignored.
    final String _sql = "select * from place where pid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      final PlaceEntity _result;
      // A single row is read with moveToFirst instead of a loop, and only that row is mapped.
      if(_cursor.moveToFirst()) {
        _result = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _result.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _result.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _result.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _result.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _result.setOffLineMode(_tmpOffLineMode);
      } else {
        // An unknown pid returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlaceEntity getCurrentPlaceByUid(final int uid) {
    // LIMIT 1 returns at most one row for the uid that has isCurrentNetwork stored as 1. If
    // several such rows exist, which one comes back is not defined, because there is no ORDER BY.
    final String _sql = "select * from place where uid=? and isCurrentNetwork=1 limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      final PlaceEntity _result;
      // An empty cursor, meaning no current row for this uid, leads to the null result below.
      if(_cursor.moveToFirst()) {
        _result = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _result.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _result.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _result.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _result.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _result.setOffLineMode(_tmpOffLineMode);
      } else {
        // Null here means no row for this uid has isCurrentNetwork equal to 1.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlaceEntity> getAllSelected() {
    // No arguments, so the query is acquired with a count of zero; it returns every flagged row
    // across all uids.
    final String _sql = "select * from place where isCurrentNetwork=1";
    // A zero argument count still gives a pooled query that must be released, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      // If no row is flagged the list is empty, not null.
      final List<PlaceEntity> _result = new ArrayList<PlaceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaceEntity _item;
        _item = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _item.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _item.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _item.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _item.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _item.setOffLineMode(_tmpOffLineMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlaceEntity> getAllSelectedByUid(final int uid) {
    // Like getCurrentPlaceByUid but without the LIMIT, so every flagged row for the uid is
    // returned; the list's size shows whether more than one row is flagged.
    final String _sql = "select * from place where uid=? and isCurrentNetwork=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      // The list is sized from the cursor count, and each flagged row becomes one entry.
      final List<PlaceEntity> _result = new ArrayList<PlaceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaceEntity _item;
        _item = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _item.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _item.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _item.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _item.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _item.setOffLineMode(_tmpOffLineMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlaceEntity getFirstPlaceByUid(final int uid) {
    // LIMIT 1 without ORDER BY, so first means whichever matching row SQLite returns first, not
    // the lowest pid or the earliest inserted.
    final String _sql = "select * from place where uid=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "passphrase");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfHostControlId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostControlId");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsCurrentNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentNetwork");
      final int _cursorIndexOfOffLineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offLineMode");
      final PlaceEntity _result;
      // Only the single row allowed by LIMIT 1 is read; if the uid has no rows, moveToFirst fails
      // and the result is null.
      if(_cursor.moveToFirst()) {
        _result = new PlaceEntity();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpPassphrase;
        _tmpPassphrase = _cursor.getString(_cursorIndexOfPassphrase);
        _result.setPassphrase(_tmpPassphrase);
        final byte[] _tmpNetworkKey;
        _tmpNetworkKey = _cursor.getBlob(_cursorIndexOfNetworkKey);
        _result.setNetworkKey(_tmpNetworkKey);
        final int _tmpHostControlId;
        _tmpHostControlId = _cursor.getInt(_cursorIndexOfHostControlId);
        _result.setHostControlId(_tmpHostControlId);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final boolean _tmpIsCurrentNetwork;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentNetwork);
        _tmpIsCurrentNetwork = _tmp != 0;
        _result.setIsCurrentNetwork(_tmpIsCurrentNetwork);
        final boolean _tmpOffLineMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOffLineMode);
        _tmpOffLineMode = _tmp_1 != 0;
        _result.setOffLineMode(_tmpOffLineMode);
      } else {
        // Null signals that the uid has no rows in the table.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query goes back to the pool after the cursor closes, which ends the same
      // cleanup used by every read method.
      _statement.release();
    }
  }
}
