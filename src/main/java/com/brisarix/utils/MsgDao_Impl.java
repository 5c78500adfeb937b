/*
 * Stores and reads intercom alarm records (MsgBean) in the msgbean table. The constructor compiles
 * two statement adapters against the database: one binds all fourteen columns for INSERT OR
 * REPLACE, the other binds only the id for DELETE. insertMsgBean and deleteMsgBean wrap one
 * adapter call in a transaction that is committed only if the call returns normally. queryAll
 * reads every row newest first and leaves the table unchanged.
 */
package com.brisarix.utils;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brisarix.bean.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the msgbean table of intercom alarm messages. Every write runs in its own
 * transaction; every read maps all fourteen columns into a new MsgBean per row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MsgDao_Impl implements MsgDao {
  // The database that every adapter and query runs against.
  private final RoomDatabase __db;

  // Binds a MsgBean to the fourteen placeholders in the column order of the INSERT statement.
  private final EntityInsertionAdapter<MsgBean> __insertionAdapterOfMsgBean;

  // Binds only the id of a MsgBean to the DELETE statement.
  private final EntityDeletionOrUpdateAdapter<MsgBean> __deletionAdapterOfMsgBean;

  public MsgDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMsgBean = new EntityInsertionAdapter<MsgBean>(__db) {
      @Override
      public String createQuery() {
        // REPLACE: a message with an id already stored overwrites that row, e.g. when it is
        // marked read.
        return "INSERT OR REPLACE INTO `msgbean` (`id`,`from`,`to`,`type`,`subtype`,`zone`,`way`,`sensor`,`build`,`unit`,`floor`,`family`,`time`,`isRead`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MsgBean value) {
        // bindString is never given null, so a null id is bound as SQL NULL instead; the three
        // text fields below follow the same rule.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFrom() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFrom());
        }
        if (value.getTo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTo());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        // The int fields are widened to long, since SQLite binds integers as 64-bit values.
        stmt.bindLong(5, value.getSubtype());
        stmt.bindLong(6, value.getZone());
        stmt.bindLong(7, value.getWay());
        stmt.bindLong(8, value.getSensor());
        stmt.bindLong(9, value.getBuild());
        stmt.bindLong(10, value.getUnit());
        stmt.bindLong(11, value.getFloor());
        stmt.bindLong(12, value.getFamily());
        // The date field goes into the column named time, and queryAll sorts by that column.
        stmt.bindLong(13, value.getDate());
        // SQLite has no boolean type, so isRead is stored as 1 or 0.
        final int _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(14, _tmp);
      }
    };
    this.__deletionAdapterOfMsgBean = new EntityDeletionOrUpdateAdapter<MsgBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `msgbean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MsgBean value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertMsgBean(final MsgBean msgBean) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMsgBean.insert(msgBean);
      // Reached only if the insert did not throw; if it is skipped, endTransaction rolls the row
      // back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is always ended, even when the insert throws.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMsgBean(final MsgBean msgBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id alone; the other fields are ignored.
      __deletionAdapterOfMsgBean.handle(msgBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MsgBean> queryAll() {
    // DESC puts the largest time first, so a record stored at 2000 ms comes before one stored at
    // 1000 ms.
    final String _sql = "SELECT * FROM msgbean ORDER BY time DESC";
    // The query has no placeholders, so it takes zero bound arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by name once, before the loop, so the reads below do not depend on
      // the order of the SELECT * columns; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
      final int _cursorIndexOfWay = CursorUtil.getColumnIndexOrThrow(_cursor, "way");
      final int _cursorIndexOfSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor");
      final int _cursorIndexOfBuild = CursorUtil.getColumnIndexOrThrow(_cursor, "build");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
      final int _cursorIndexOfFamily = CursorUtil.getColumnIndexOrThrow(_cursor, "family");
      // The date field is read from the column named time.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<MsgBean> _result = new ArrayList<MsgBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MsgBean _item;
        _item = new MsgBean();
        // The text columns are NOT NULL, so getString never returns null here.
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setFrom(_cursor.getString(_cursorIndexOfFrom));
        _item.setTo(_cursor.getString(_cursorIndexOfTo));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setSubtype(_cursor.getInt(_cursorIndexOfSubtype));
        _item.setZone(_cursor.getInt(_cursorIndexOfZone));
        _item.setWay(_cursor.getInt(_cursorIndexOfWay));
        _item.setSensor(_cursor.getInt(_cursorIndexOfSensor));
        _item.setBuild(_cursor.getInt(_cursorIndexOfBuild));
        _item.setUnit(_cursor.getInt(_cursorIndexOfUnit));
        _item.setFloor(_cursor.getInt(_cursorIndexOfFloor));
        _item.setFamily(_cursor.getInt(_cursorIndexOfFamily));
        _item.setDate(_cursor.getLong(_cursorIndexOfDate));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        // Any nonzero value reads as true; for example, a stored 1 gives true and 0 gives false.
        _item.setRead(_tmp != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released in finally, even when a read throws.
      _cursor.close();
      _statement.release();
    }
  }
}
