/*
 * Room calls createOpenHelper to get the SQLite helper. Its delegate creates, drops and checks the
 * msgbean table at schema version 1 and records the identity hash that later opens compare. The
 * invalidation tracker watches msgbean so observers learn of writes, clearAllTables empties the
 * table, and msgDao hands out one MsgDao_Impl shared by all callers.
 */
package com.brisarix.utils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Database of the intercom's AppDatabase, written by hand in the form Room generates: one table,
 * msgbean, with the columns of MsgBean (its date in column time), and one MsgDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile makes a DAO set inside the lock visible to readers on the unlocked fast path of
  // msgDao.
  private volatile MsgDao _msgDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version this delegate builds and checks; the hash string at the end of this
    // call is passed as both identity hash and legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // from and to must be quoted because both are SQL keywords; id is the only primary key and
        // every column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `msgbean` (`id` TEXT NOT NULL, `from` TEXT NOT NULL, `to` TEXT NOT NULL, `type` TEXT NOT NULL, `subtype` INTEGER NOT NULL, `zone` INTEGER NOT NULL, `way` INTEGER NOT NULL, `sensor` INTEGER NOT NULL, `build` INTEGER NOT NULL, `unit` INTEGER NOT NULL, `floor` INTEGER NOT NULL, `family` INTEGER NOT NULL, `time` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Stores the schema's identity hash; on later opens Room compares it with the hash passed
        // to this helper and refuses to open on a mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3d8786af3113e5e36a1b15f464d27a00')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for a destructive migration: the table is dropped and each registered callback is
        // told, after which the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `msgbean`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database before the tracker sets itself up on it and before user
        // callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map is sized for its 14 columns; only id has primary-key position 1, the rest have
        // 0, and all are non-null with no default.
        final HashMap<String, TableInfo.Column> _columnsMsgbean = new HashMap<String, TableInfo.Column>(14);
        _columnsMsgbean.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("from", new TableInfo.Column("from", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("to", new TableInfo.Column("to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("subtype", new TableInfo.Column("subtype", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("zone", new TableInfo.Column("zone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("way", new TableInfo.Column("way", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("sensor", new TableInfo.Column("sensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("build", new TableInfo.Column("build", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("unit", new TableInfo.Column("unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("floor", new TableInfo.Column("floor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("family", new TableInfo.Column("family", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsgbean.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMsgbean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMsgbean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMsgbean = new TableInfo("msgbean", _columnsMsgbean, _foreignKeysMsgbean, _indicesMsgbean);
        final TableInfo _existingMsgbean = TableInfo.read(_db, "msgbean");
        // The live table is read from SQLite and compared whole with the expected one; any
        // difference in a column, key or index fails the open with both descriptions in the
        // message.
        if (! _infoMsgbean.equals(_existingMsgbean)) {
          return new RoomOpenHelper.ValidationResult(false, "msgbean(com.brisarix.bean.MsgBean).\n"
                  + " Expected:\n" + _infoMsgbean + "\n"
                  + " Found:\n" + _existingMsgbean);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3d8786af3113e5e36a1b15f464d27a00", "3d8786af3113e5e36a1b15f464d27a00");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in configuration decides the concrete helper; this class only supplies the
    // callback and the name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // msgbean is the only table tracked, with no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "msgbean");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `msgbean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes it into the main file. VACUUM
      // cannot run inside a transaction, so it shrinks the file only when no outer transaction is
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MsgDao msgDao() {
    // Double-checked locking: the common path reads the field without locking, and the second
    // check under the lock keeps two threads from each creating a DAO.
    if (_msgDao != null) {
      return _msgDao;
    } else {
      synchronized(this) {
        if(_msgDao == null) {
          _msgDao = new MsgDao_Impl(this);
        }
        return _msgDao;
      }
    }
  }
}
