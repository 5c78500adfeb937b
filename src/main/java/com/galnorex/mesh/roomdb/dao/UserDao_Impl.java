/*
 * Stores and reads user rows through Room, using one shared RoomDatabase for all work. The
 * constructor builds three statement adapters: insert-or-replace, delete by uid, and update by
 * uid. The write methods commit through these adapters. Each read method follows the same path:
 * acquire a pooled RoomSQLiteQuery, bind its arguments, and run it with DBUtil.query. It then
 * resolves the eight column indexes by name and copies each row into a UserEntity. The cursor is
 * closed and the query released in finally. Single-row reads return null on an empty result, while
 * getAll returns an empty list.
 */
package com.galnorex.mesh.roomdb.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galnorex.mesh.roomdb.entitys.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the user table. Every write runs in its own transaction; every read maps all eight
 * columns into a new UserEntity.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // The one database handle behind everything here: the three adapters are built against it, and
  // every transaction and query runs on it.
  private final RoomDatabase __db;

  // Writes a whole entity; its bind fills the eight placeholders of the insert in the same order
  // as the column list.
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  // Deletes by key alone; the other fields of the entity passed in play no part in which row is
  // removed.
  private final EntityDeletionOrUpdateAdapter<UserEntity> __deletionAdapterOfUserEntity;

  // Rewrites all eight columns of the row whose uid matches the entity's uid.
  private final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  // Only builds the adapters with their SQL and binding rules; nothing touches the database until
  // a DAO method uses one of them.
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means an entity whose uid already has a row overwrites that row instead of
    // failing on the key conflict.
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // A key of 0 is bound as NULL by nullif, so a new entity gets its key from the table.
        return "INSERT OR REPLACE INTO `user` (`uid`,`name`,`email`,`password`,`question`,`answer`,`img`,`isLogin`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Android's bindString rejects null, so each nullable string is checked first and bound as
      // SQL NULL when absent.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // Placeholder 1 feeds nullif. For example, uid 0 turns into NULL and the table picks the
        // key, while uid 7 writes or replaces the row with key 7.
        stmt.bindLong(1, value.getUid());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        if (value.getQuestion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQuestion());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAnswer());
        }
        if (value.getImg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImg());
        }
        // The boolean is stored as 1 or 0. That lets the isLogin=1 queries find rows written with
        // true, and the reads turn any nonzero value back into true.
        final int _tmp = value.isLogin() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    this.__deletionAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // Only the key is bound, so an entity whose uid has no row deletes nothing and raises no
        // error.
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. The caller's transaction then never reaches
        // setTransactionSuccessful and is rolled back.
        return "UPDATE OR ABORT `user` SET `uid` = ?,`name` = ?,`email` = ?,`password` = ?,`question` = ?,`answer` = ?,`img` = ?,`isLogin` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // The uid is written back into its own column. Because placeholder 9 carries the same
        // value, the row keeps its key.
        stmt.bindLong(1, value.getUid());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        if (value.getQuestion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQuestion());
        }
        if (value.getAnswer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAnswer());
        }
        if (value.getImg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImg());
        }
        final int _tmp = value.isLogin() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // The WHERE key comes from the same getter as placeholder 1. For example, an entity with
        // uid 5 can only change the row whose uid is 5.
        stmt.bindLong(9, value.getUid());
      }
    };
  }

  /**
   * Returns the row id SQLite reports for the inserted row, which is the new uid.
   */
  @Override
  public long insertReturnId(final UserEntity user) {
    // Fails fast when called from inside a coroutine-based transaction, where this blocking call
    // isn't allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, the next line is skipped and endTransaction in finally rolls the
      // write back.
      long _result = __insertionAdapterOfUserEntity.insertAndReturnId(user);
      // Must come after the write and before endTransaction; without it the insert would be
      // discarded even though it succeeded.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure; it commits only when the transaction was marked
      // successful.
      __db.endTransaction();
    }
  }

  // Returns nothing. A caller can't tell whether a row was removed, and deleting an unknown uid is
  // a silent no-op.
  @Override
  public void delete(final UserEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's count of deleted rows is dropped here.
      __deletionAdapterOfUserEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed; 0 when no row has the entity's uid.
   */
  @Override
  public int update(final UserEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle reports how many rows the UPDATE changed, and that count is returned as is.
      _total += __updateAdapterOfUserEntity.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Matches with SQL '='. A null name is bound as NULL, and name = NULL is never true, so it
  // returns null even if rows with no name exist. With several equal names, LIMIT 1 without ORDER
  // BY leaves the returned row unspecified.
  @Override
  public UserEntity getByName(final String name) {
    final String _sql = "select * from user where name=? limit 1";
    // The pooled query has room for one argument. It must be released in finally so it goes back
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs outside any transaction opened by this class; the null argument passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name rather than position. If one of the eight is missing, this
      // throws before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "isLogin");
      final UserEntity _result;
      // moveToFirst is false on an empty cursor, which is how "no such user" becomes a null
      // result.
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpName;
        // getString yields null for a NULL column, so a missing name round-trips as null rather
        // than an empty string.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpQuestion;
        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
        _result.setQuestion(_tmpQuestion);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _result.setAnswer(_tmpAnswer);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final boolean _tmpIsLogin;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        // Any nonzero value counts as signed in. For example, 1 gives true and 0 gives false.
        _tmpIsLogin = _tmp != 0;
        _result.setLogin(_tmpIsLogin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool. Both happen in finally, so a
      // failure while mapping still frees them.
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as getByName, but on email. A null email is bound as NULL and so matches no row.
  @Override
  public UserEntity getByEmail(final String email) {
    final String _sql = "select * from user where email=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "isLogin");
      final UserEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpQuestion;
        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
        _result.setQuestion(_tmpQuestion);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _result.setAnswer(_tmpAnswer);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final boolean _tmpIsLogin;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        _tmpIsLogin = _tmp != 0;
        _result.setLogin(_tmpIsLogin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up by key with no LIMIT. If more than one row came back, only the first would be read.
  @Override
  public UserEntity getById(final int id) {
    final String _sql = "select * from user where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long, because SQLite binds integers as 64-bit values.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "isLogin");
      final UserEntity _result;
      // An unknown id leaves the cursor empty and yields null.
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpQuestion;
        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
        _result.setQuestion(_tmpQuestion);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _result.setAnswer(_tmpAnswer);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final boolean _tmpIsLogin;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        _tmpIsLogin = _tmp != 0;
        _result.setLogin(_tmpIsLogin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The user marked as signed in, or null.
   */
  @Override
  public UserEntity getLogin() {
    // Several rows flagged as signed in are possible. In that case LIMIT 1 without ORDER BY
    // returns one of them, and which one is unspecified.
    final String _sql = "select * from user where isLogin=1 limit 1";
    // Zero argument slots, because the filter value is written into the SQL itself.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "isLogin");
      final UserEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpQuestion;
        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
        _result.setQuestion(_tmpQuestion);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _result.setAnswer(_tmpAnswer);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final boolean _tmpIsLogin;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        _tmpIsLogin = _tmp != 0;
        _result.setLogin(_tmpIsLogin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The user with this name and password, or null.
   */
  @Override
  public UserEntity getLogin(final String uname, final String password) {
    // Both values are bound as parameters, and a row is returned only when name and password both
    // match. A null for either one matches nothing.
    final String _sql = "select * from user where name=? and password=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uname == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uname);
    }
    // The password goes to the second placeholder, in the same order as the conditions in the SQL.
    _argIndex = 2;
    if (password == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, password);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "isLogin");
      final UserEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpQuestion;
        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
        _result.setQuestion(_tmpQuestion);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _result.setAnswer(_tmpAnswer);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final boolean _tmpIsLogin;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        _tmpIsLogin = _tmp != 0;
        _result.setLogin(_tmpIsLogin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every user marked as signed in and returns the first, or null.
   */
  @Override
  public UserEntity getLoginAll() {
    // Unlike getLogin(), there is no LIMIT, so SQLite hands back every flagged row even though
    // only one is used.
    final String _sql = "select * from user where isLogin=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "isLogin");
      final UserEntity _result;
      // There is no loop: any flagged rows after the first are left unread when the cursor closes.
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpQuestion;
        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
        _result.setQuestion(_tmpQuestion);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _result.setAnswer(_tmpAnswer);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final boolean _tmpIsLogin;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        _tmpIsLogin = _tmp != 0;
        _result.setLogin(_tmpIsLogin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every user row. An empty table gives an empty list, never null.
  @Override
  public List<UserEntity> getAll() {
    final String _sql = "select * from user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "isLogin");
      // The list is sized from the row count up front, so adding rows doesn't make it grow in
      // steps.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits each row exactly once, in
      // the order SQLite returns them.
      while (_cursor.moveToNext()) {
        final UserEntity _item;
        _item = new UserEntity();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _item.setPassword(_tmpPassword);
        final String _tmpQuestion;
        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
        _item.setQuestion(_tmpQuestion);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _item.setAnswer(_tmpAnswer);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final boolean _tmpIsLogin;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLogin);
        _tmpIsLogin = _tmp != 0;
        _item.setLogin(_tmpIsLogin);
        // Each row becomes its own new UserEntity, so changing one list element leaves the others
        // unchanged.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
