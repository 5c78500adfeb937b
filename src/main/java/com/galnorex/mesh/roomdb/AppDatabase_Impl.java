/*
 * Supplies AppDatabase with its SQLite schema and its DAOs. createOpenHelper wraps a
 * RoomOpenHelper whose delegate creates the eight tables on a new file, compares each table's
 * layout with an expected one, and connects the invalidation tracker and builder callbacks when
 * the file opens. createInvalidationTracker names the same eight tables so Room can tell query
 * observers which table a write touched, and clearAllTables empties them in one transaction. Each
 * DAO getter builds its implementation on first call and caches it in a volatile field, so there
 * is one DAO of each kind per database object. The table SQL, the validation maps, the tracker's
 * table list and the identity hash describe one schema and have to change together.
 */
package com.galnorex.mesh.roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galnorex.mesh.roomdb.dao.DeviceDao;
import com.galnorex.mesh.roomdb.dao.DeviceDao_Impl;
import com.galnorex.mesh.roomdb.dao.GroupDao;
import com.galnorex.mesh.roomdb.dao.GroupDao_Impl;
import com.galnorex.mesh.roomdb.dao.PlaceDao;
import com.galnorex.mesh.roomdb.dao.PlaceDao_Impl;
import com.galnorex.mesh.roomdb.dao.RoomDao;
import com.galnorex.mesh.roomdb.dao.RoomDao_Impl;
import com.galnorex.mesh.roomdb.dao.SceneDao;
import com.galnorex.mesh.roomdb.dao.SceneDao_Impl;
import com.galnorex.mesh.roomdb.dao.ScheduleDao;
import com.galnorex.mesh.roomdb.dao.ScheduleDao_Impl;
import com.galnorex.mesh.roomdb.dao.TimerDao;
import com.galnorex.mesh.roomdb.dao.TimerDao_Impl;
import com.galnorex.mesh.roomdb.dao.UserDao;
import com.galnorex.mesh.roomdb.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Database of AppDatabase, written by hand in the form Room generates: it creates the eight tables
 * with the columns the DAO implementations write and read, checks them when the file is opened, and
 * hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAOs, each null until its getter first runs. They are volatile so the unlocked null
  // check in a getter sees either null or a fully built DAO. They belong to this database object,
  // so a new AppDatabase built by reInit starts with all eight unset and builds its own.
  private volatile DeviceDao _deviceDao;

  private volatile GroupDao _groupDao;

  private volatile PlaceDao _placeDao;

  private volatile RoomDao _roomDao;

  private volatile SceneDao _sceneDao;

  private volatile ScheduleDao _scheduleDao;

  private volatile TimerDao _timerDao;

  private volatile UserDao _userDao;

  // Room calls this while the database object is set up. configuration carries the context, the
  // file name ble.db given to Room.databaseBuilder and the helper factory, and all three are
  // passed through unchanged.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version kept in the SQLite file. The two identical strings after the
    // delegate are the identity hash and the legacy hash. On open, Room compares the hash stored
    // in room_master_table with them: a match skips onValidateSchema, and a different stored hash
    // stops the open. A change to any table therefore needs a new hash here and in
    // createAllTables, and a higher version with a migration. Without that, existing installs
    // either fail to open or keep an old layout that nobody checks.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only on a new, empty file. IF NOT EXISTS keeps each statement harmless if its table
      // is already there. The order of the tables does not matter because no table references
      // another through a foreign key. In all eight tables, every INTEGER column is NOT NULL and
      // every TEXT or BLOB column may hold null, which is the notNull flag each column gets in
      // onValidateSchema.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Device row layout, 87 columns. dbId is the AUTOINCREMENT key, so SQLite never gives a
        // new row an id at or below the highest one it has handed out. did has no UNIQUE index, so
        // several rows may carry the same did. Names are backquoted and matched exactly as
        // spelled, including case such as ColorTemperature or Red.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `did` INTEGER NOT NULL, `meshPwd` TEXT, `name` TEXT, `icon` TEXT, `uid` INTEGER NOT NULL, `groupId` TEXT, `groupIndexBean` TEXT, `roomId` TEXT, `roomItems` TEXT, `sceneId` TEXT, `sceneItems` TEXT, `sceneMsg` TEXT, `timerId` TEXT, `timerItems` TEXT, `scheduleId` TEXT, `scheduleItems` TEXT, `hardwareId` INTEGER NOT NULL, `hardwareName` TEXT, `hardwareAppearance` INTEGER NOT NULL, `uuidHash` INTEGER NOT NULL, `uuidMsg` TEXT, `mac` TEXT, `networkId` INTEGER NOT NULL, `dmKey` BLOB, `isAssociated` INTEGER NOT NULL, `ColorTemperature` INTEGER NOT NULL, `Supports` INTEGER NOT NULL, `Red` INTEGER NOT NULL, `Blue` INTEGER NOT NULL, `Green` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `Power` INTEGER NOT NULL, `normalDelayTime` INTEGER NOT NULL, `normalDelayEnable` INTEGER NOT NULL, `powerpointLeftLockOnOff` INTEGER NOT NULL, `powerpointLeftPowerOnOff` INTEGER NOT NULL, `powerpointRightLockOnOff` INTEGER NOT NULL, `powerpointRightPowerOnOff` INTEGER NOT NULL, `powerpointLeftDelayTime` INTEGER NOT NULL, `powerpointLeftDelayEnable` INTEGER NOT NULL, `powerpointRightDelayTime` INTEGER NOT NULL, `powerpointRightDelayEnable` INTEGER NOT NULL, `powerpointRightName` TEXT, `powerpointLeftName` TEXT, `dryType` INTEGER NOT NULL, `isConfig` INTEGER NOT NULL, `isHorizontal` INTEGER NOT NULL, `mulBindMsg` TEXT, `checkBatteryBalanceDate` TEXT, `batteryBalanceH` INTEGER NOT NULL, `batteryBalanceL` INTEGER NOT NULL, `connectState` INTEGER NOT NULL, `panguSubDevices` TEXT, `bearer` INTEGER NOT NULL, `iComParameterBean` TEXT, `fanSwitch` INTEGER NOT NULL, `fanLastSwitch` INTEGER NOT NULL, `lampSwitch` INTEGER NOT NULL, `lampIsEnabled` INTEGER NOT NULL, `fanIsFristSet` INTEGER NOT NULL, `isWaringToRemote` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `powerLimitEnable` INTEGER NOT NULL, `powerLimitValue` INTEGER NOT NULL, `powerLimitLogs` TEXT, `currentTemperature` INTEGER NOT NULL, `targetTemperature` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `activeButtonIdx` INTEGER NOT NULL, `backLightColorId` INTEGER NOT NULL, `backLightBrightness` INTEGER NOT NULL, `backLightEnabled` INTEGER NOT NULL, `backLightTimeout` INTEGER NOT NULL, `beep` INTEGER NOT NULL, `leftBackLight` INTEGER NOT NULL, `rightBackLight` INTEGER NOT NULL, `input6SettingBean` TEXT, `bleSoftWareVersion` INTEGER NOT NULL, `mcuSoftWareVersion` INTEGER NOT NULL, `isHaveMcu` INTEGER NOT NULL, `temperatureLockNamePosition` INTEGER NOT NULL, `temperatureFanCoil` INTEGER NOT NULL, `isDaliBindScene` INTEGER NOT NULL, `panelModeData` TEXT, `isDirection` INTEGER NOT NULL, `multiviewSettingBean` TEXT)");
        // group is an SQL keyword, so the backquotes are required here and in every other
        // statement that names this table. In device, roomId is nullable TEXT; here it is INTEGER
        // NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gid` INTEGER NOT NULL, `name` TEXT, `meshPwd` TEXT, `icon` TEXT, `roomId` INTEGER NOT NULL, `sceneId` TEXT, `sceneItems` TEXT, `sceneMsg` TEXT, `timerId` TEXT, `timerItems` TEXT, `scheduleId` TEXT, `scheduleItems` TEXT, `uid` INTEGER NOT NULL, `heartbeat` INTEGER NOT NULL, `groupState` TEXT)");
        // Here pid, not dbId, is the AUTOINCREMENT key, and uid is an ordinary INTEGER NOT NULL
        // column. networkKey is the only BLOB column in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `place` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `passphrase` TEXT, `networkKey` BLOB, `hostControlId` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `isCurrentNetwork` INTEGER NOT NULL, `offLineMode` INTEGER NOT NULL)");
        // The column isSecleted keeps this spelling in the SQL, the validation map and the DAO
        // code. Renaming it means changing all three and migrating existing files.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `room` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rid` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, `floor` TEXT, `bg` TEXT, `meshPwd` TEXT, `uid` INTEGER NOT NULL, `isEmptyFloor` INTEGER NOT NULL, `isSecleted` INTEGER NOT NULL)");
        // Scene and timer both have a countdownTime column, but the two tables are checked
        // separately and share nothing through it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scene` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sid` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, `countdownTime` INTEGER NOT NULL, `scheduleId` TEXT, `scheduleItems` TEXT, `uid` INTEGER NOT NULL, `meshPwd` TEXT)");
        // Schedule keeps its start and end as separate INTEGER NOT NULL parts, from year to second
        // plus an AM/PM field, so none of them can hold null. The table has 28 columns, and only
        // name, icon and meshPwd are TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sid` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, `uid` INTEGER NOT NULL, `isEnable` INTEGER NOT NULL, `startYear` INTEGER NOT NULL, `startMonth` INTEGER NOT NULL, `startDay` INTEGER NOT NULL, `startHour` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `startSecond` INTEGER NOT NULL, `startAmPm` INTEGER NOT NULL, `endYear` INTEGER NOT NULL, `endMonth` INTEGER NOT NULL, `endDay` INTEGER NOT NULL, `endHour` INTEGER NOT NULL, `endMinute` INTEGER NOT NULL, `endSecond` INTEGER NOT NULL, `endAmPm` INTEGER NOT NULL, `repeat` INTEGER NOT NULL, `eveType` INTEGER NOT NULL, `eveD0` INTEGER NOT NULL, `eveD1` INTEGER NOT NULL, `eveD2` INTEGER NOT NULL, `eveD3` INTEGER NOT NULL, `swtichOff` INTEGER NOT NULL, `meshPwd` TEXT)");
        // The dbId key is separate from tid. No UNIQUE index exists on tid, so duplicate tids are
        // accepted by SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timer` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tid` INTEGER NOT NULL, `name` TEXT, `icon` TEXT, `countdownTime` INTEGER NOT NULL, `lastStartTime` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `meshPwd` TEXT, `isDeviceOn` INTEGER NOT NULL, `isEnable` INTEGER NOT NULL)");
        // uid is the key only in this table. In the other seven tables uid is an ordinary INTEGER
        // NOT NULL column with no foreign key, so SQLite does not check that it names an existing
        // user.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `email` TEXT, `password` TEXT, `question` TEXT, `answer` TEXT, `img` TEXT, `isLogin` INTEGER NOT NULL)");
        // Creates Room's own bookkeeping table, which holds the identity hash checked on later
        // opens. clearAllTables does not touch it.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Writes the same hash that is passed to RoomOpenHelper. The fixed id keeps a single row,
        // so INSERT OR REPLACE overwrites it instead of adding another. If this string and the
        // RoomOpenHelper argument ever differ, a file created here fails the identity check on its
        // next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f73e21f8b07c8e3502316ae0b75eb01')");
      }

      // Removes all eight entity tables, and with them all their data. Room calls this for a
      // destructive migration, and createAllTables then rebuilds the tables empty. IF EXISTS keeps
      // it from failing when a table was never created.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `device`");
        _db.execSQL("DROP TABLE IF EXISTS `group`");
        _db.execSQL("DROP TABLE IF EXISTS `place`");
        _db.execSQL("DROP TABLE IF EXISTS `room`");
        _db.execSQL("DROP TABLE IF EXISTS `scene`");
        _db.execSQL("DROP TABLE IF EXISTS `schedule`");
        _db.execSQL("DROP TABLE IF EXISTS `timer`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        // mCallbacks holds the callbacks added on the builder and may be null when none were
        // added, hence the check. Each callback is told only after all eight tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks already see the tables. It does
      // nothing but forward to builder callbacks, and AppDatabase.build adds none.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration and after the identity check. mDatabase
      // is set first because the invalidation tracker and the callbacks work through it.
      // internalInitInvalidationTracker then sets up the tracking that lets observers learn which
      // of the eight tables changed.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before Room applies migrations. The builder in AppDatabase registers no migrations
      // and the version is 1, so a different stored version stops the open before any migration
      // can run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: no step is needed after a migration for these tables.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Returns a failed result naming the first table whose layout in the file differs from the
      // expected one, and Room then refuses to use the file. Tables are checked in the order
      // device, group, place, room, scene, schedule, timer, user, so a mismatch in device hides
      // any later ones. Each block builds the expected TableInfo from a column map and empty
      // foreign-key and index sets, then compares it with the layout SQLite reports.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 87 equals the number of device columns put below and in the CREATE
        // statement. It is only a sizing hint and has no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(87);
        // The Column arguments are the name, the declared type, notNull, the position in the
        // primary key (1 for the sole key column, 0 for all others), the default value (none
        // here), and where the definition came from. dbId has notNull true to match INTEGER
        // PRIMARY KEY AUTOINCREMENT NOT NULL in the SQL.
        _columnsDevice.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("did", new TableInfo.Column("did", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TEXT columns pass notNull false because the SQL leaves them nullable. Setting true here
        // while the file has no NOT NULL on the column would make validation fail.
        _columnsDevice.put("meshPwd", new TableInfo.Column("meshPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here uid has key position 0, because it is an ordinary column in this table.
        _columnsDevice.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("groupIndexBean", new TableInfo.Column("groupIndexBean", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // roomId is TEXT and nullable here, but INTEGER NOT NULL in group. Each map mirrors only
        // its own table, so the two cannot share a definition.
        _columnsDevice.put("roomId", new TableInfo.Column("roomId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("roomItems", new TableInfo.Column("roomItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("sceneId", new TableInfo.Column("sceneId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("sceneItems", new TableInfo.Column("sceneItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("sceneMsg", new TableInfo.Column("sceneMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("timerId", new TableInfo.Column("timerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("timerItems", new TableInfo.Column("timerItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("scheduleId", new TableInfo.Column("scheduleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("scheduleItems", new TableInfo.Column("scheduleItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("hardwareId", new TableInfo.Column("hardwareId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("hardwareName", new TableInfo.Column("hardwareName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("hardwareAppearance", new TableInfo.Column("hardwareAppearance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("uuidHash", new TableInfo.Column("uuidHash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("uuidMsg", new TableInfo.Column("uuidMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("networkId", new TableInfo.Column("networkId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // dmKey is declared BLOB and nullable. Its type string has to read BLOB to match the
        // CREATE statement.
        _columnsDevice.put("dmKey", new TableInfo.Column("dmKey", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isAssociated", new TableInfo.Column("isAssociated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Map keys and column names are compared as exact strings against what SQLite reports. If
        // a name here differed from the SQL in case, the check would report one column missing and
        // another unexpected.
        _columnsDevice.put("ColorTemperature", new TableInfo.Column("ColorTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("Supports", new TableInfo.Column("Supports", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("Red", new TableInfo.Column("Red", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("Blue", new TableInfo.Column("Blue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("Green", new TableInfo.Column("Green", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("Level", new TableInfo.Column("Level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("Power", new TableInfo.Column("Power", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("normalDelayTime", new TableInfo.Column("normalDelayTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("normalDelayEnable", new TableInfo.Column("normalDelayEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointLeftLockOnOff", new TableInfo.Column("powerpointLeftLockOnOff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointLeftPowerOnOff", new TableInfo.Column("powerpointLeftPowerOnOff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointRightLockOnOff", new TableInfo.Column("powerpointRightLockOnOff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointRightPowerOnOff", new TableInfo.Column("powerpointRightPowerOnOff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointLeftDelayTime", new TableInfo.Column("powerpointLeftDelayTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointLeftDelayEnable", new TableInfo.Column("powerpointLeftDelayEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointRightDelayTime", new TableInfo.Column("powerpointRightDelayTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointRightDelayEnable", new TableInfo.Column("powerpointRightDelayEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointRightName", new TableInfo.Column("powerpointRightName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerpointLeftName", new TableInfo.Column("powerpointLeftName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("dryType", new TableInfo.Column("dryType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isConfig", new TableInfo.Column("isConfig", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isHorizontal", new TableInfo.Column("isHorizontal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("mulBindMsg", new TableInfo.Column("mulBindMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("checkBatteryBalanceDate", new TableInfo.Column("checkBatteryBalanceDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("batteryBalanceH", new TableInfo.Column("batteryBalanceH", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("batteryBalanceL", new TableInfo.Column("batteryBalanceL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("connectState", new TableInfo.Column("connectState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("panguSubDevices", new TableInfo.Column("panguSubDevices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("bearer", new TableInfo.Column("bearer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("iComParameterBean", new TableInfo.Column("iComParameterBean", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("fanSwitch", new TableInfo.Column("fanSwitch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("fanLastSwitch", new TableInfo.Column("fanLastSwitch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("lampSwitch", new TableInfo.Column("lampSwitch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("lampIsEnabled", new TableInfo.Column("lampIsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // fanIsFristSet and isWaringToRemote are matched by string, so they must stay spelled
        // exactly as in the CREATE statement.
        _columnsDevice.put("fanIsFristSet", new TableInfo.Column("fanIsFristSet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isWaringToRemote", new TableInfo.Column("isWaringToRemote", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerLimitEnable", new TableInfo.Column("powerLimitEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerLimitValue", new TableInfo.Column("powerLimitValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("powerLimitLogs", new TableInfo.Column("powerLimitLogs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("currentTemperature", new TableInfo.Column("currentTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("targetTemperature", new TableInfo.Column("targetTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("activeButtonIdx", new TableInfo.Column("activeButtonIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("backLightColorId", new TableInfo.Column("backLightColorId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("backLightBrightness", new TableInfo.Column("backLightBrightness", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("backLightEnabled", new TableInfo.Column("backLightEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("backLightTimeout", new TableInfo.Column("backLightTimeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("beep", new TableInfo.Column("beep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("leftBackLight", new TableInfo.Column("leftBackLight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("rightBackLight", new TableInfo.Column("rightBackLight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("input6SettingBean", new TableInfo.Column("input6SettingBean", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("bleSoftWareVersion", new TableInfo.Column("bleSoftWareVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("mcuSoftWareVersion", new TableInfo.Column("mcuSoftWareVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isHaveMcu", new TableInfo.Column("isHaveMcu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("temperatureLockNamePosition", new TableInfo.Column("temperatureLockNamePosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("temperatureFanCoil", new TableInfo.Column("temperatureFanCoil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isDaliBindScene", new TableInfo.Column("isDaliBindScene", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("panelModeData", new TableInfo.Column("panelModeData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isDirection", new TableInfo.Column("isDirection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This is the last of the 87 device columns. A column added to the SQL needs a matching
        // put here, or a freshly created file fails its own check on a later validation.
        _columnsDevice.put("multiviewSettingBean", new TableInfo.Column("multiviewSettingBean", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Device has no foreign keys and no indices, so both sets are empty. An index added to the
        // SQL would need an entry here as well, or equals would find a difference.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        // TableInfo.read asks SQLite for the columns, foreign keys and indices actually present.
        // If the device table is missing, the result has no columns, which differs from the 87
        // expected, so the check fails rather than passes.
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        // equals compares the table name and, for each column, its type affinity, notNull, key
        // position and default, plus the foreign keys and indices. An extra or missing column also
        // fails it.
        if (! _infoDevice.equals(_existingDevice)) {
          // The message names the table and its entity class and prints both layouts. Room puts it
          // into the exception it throws, so the Expected and Found blocks are what shows up in
          // the crash.
          return new RoomOpenHelper.ValidationResult(false, "device(com.galnorex.mesh.roomdb.entitys.DeviceEntity).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        // The group table has 16 columns, checked the same way as device: expected map, empty key
        // and index sets, compare, and return on the first mismatch.
        final HashMap<String, TableInfo.Column> _columnsGroup = new HashMap<String, TableInfo.Column>(16);
        _columnsGroup.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("gid", new TableInfo.Column("gid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("meshPwd", new TableInfo.Column("meshPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER with notNull true, unlike the nullable TEXT roomId of device.
        _columnsGroup.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("sceneId", new TableInfo.Column("sceneId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("sceneItems", new TableInfo.Column("sceneItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("sceneMsg", new TableInfo.Column("sceneMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("timerId", new TableInfo.Column("timerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("timerItems", new TableInfo.Column("timerItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("scheduleId", new TableInfo.Column("scheduleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("scheduleItems", new TableInfo.Column("scheduleItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("heartbeat", new TableInfo.Column("heartbeat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroup.put("groupState", new TableInfo.Column("groupState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroup = new TableInfo("group", _columnsGroup, _foreignKeysGroup, _indicesGroup);
        final TableInfo _existingGroup = TableInfo.read(_db, "group");
        if (! _infoGroup.equals(_existingGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "group(com.galnorex.mesh.roomdb.entitys.GroupEntity).\n"
                  + " Expected:\n" + _infoGroup + "\n"
                  + " Found:\n" + _existingGroup);
        }
        // The place table has 8 columns, and pid, not dbId, holds key position 1.
        final HashMap<String, TableInfo.Column> _columnsPlace = new HashMap<String, TableInfo.Column>(8);
        _columnsPlace.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlace.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlace.put("passphrase", new TableInfo.Column("passphrase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // networkKey is the only BLOB column of place and may be null, as in the CREATE statement.
        _columnsPlace.put("networkKey", new TableInfo.Column("networkKey", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlace.put("hostControlId", new TableInfo.Column("hostControlId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlace.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlace.put("isCurrentNetwork", new TableInfo.Column("isCurrentNetwork", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlace.put("offLineMode", new TableInfo.Column("offLineMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlace = new TableInfo("place", _columnsPlace, _foreignKeysPlace, _indicesPlace);
        final TableInfo _existingPlace = TableInfo.read(_db, "place");
        if (! _infoPlace.equals(_existingPlace)) {
          return new RoomOpenHelper.ValidationResult(false, "place(com.galnorex.mesh.roomdb.entitys.PlaceEntity).\n"
                  + " Expected:\n" + _infoPlace + "\n"
                  + " Found:\n" + _existingPlace);
        }
        // The room table has 10 columns, with dbId as the key.
        final HashMap<String, TableInfo.Column> _columnsRoom = new HashMap<String, TableInfo.Column>(10);
        _columnsRoom.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("rid", new TableInfo.Column("rid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("floor", new TableInfo.Column("floor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("bg", new TableInfo.Column("bg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("meshPwd", new TableInfo.Column("meshPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoom.put("isEmptyFloor", new TableInfo.Column("isEmptyFloor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Matched as spelled, isSecleted, like the column in the SQL.
        _columnsRoom.put("isSecleted", new TableInfo.Column("isSecleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoom = new TableInfo("room", _columnsRoom, _foreignKeysRoom, _indicesRoom);
        final TableInfo _existingRoom = TableInfo.read(_db, "room");
        if (! _infoRoom.equals(_existingRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "room(com.galnorex.mesh.roomdb.entitys.RoomEntity).\n"
                  + " Expected:\n" + _infoRoom + "\n"
                  + " Found:\n" + _existingRoom);
        }
        // The scene table has 9 columns, with dbId as the key.
        final HashMap<String, TableInfo.Column> _columnsScene = new HashMap<String, TableInfo.Column>(9);
        _columnsScene.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("sid", new TableInfo.Column("sid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("countdownTime", new TableInfo.Column("countdownTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("scheduleId", new TableInfo.Column("scheduleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("scheduleItems", new TableInfo.Column("scheduleItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScene.put("meshPwd", new TableInfo.Column("meshPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScene = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScene = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScene = new TableInfo("scene", _columnsScene, _foreignKeysScene, _indicesScene);
        final TableInfo _existingScene = TableInfo.read(_db, "scene");
        if (! _infoScene.equals(_existingScene)) {
          return new RoomOpenHelper.ValidationResult(false, "scene(com.galnorex.mesh.roomdb.entitys.SceneEntity).\n"
                  + " Expected:\n" + _infoScene + "\n"
                  + " Found:\n" + _existingScene);
        }
        // The schedule table has 28 columns. Every one except name, icon and meshPwd is INTEGER
        // with notNull true, which matches the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSchedule = new HashMap<String, TableInfo.Column>(28);
        _columnsSchedule.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("sid", new TableInfo.Column("sid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("isEnable", new TableInfo.Column("isEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("startYear", new TableInfo.Column("startYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("startMonth", new TableInfo.Column("startMonth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("startDay", new TableInfo.Column("startDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("startHour", new TableInfo.Column("startHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("startMinute", new TableInfo.Column("startMinute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("startSecond", new TableInfo.Column("startSecond", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("startAmPm", new TableInfo.Column("startAmPm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("endYear", new TableInfo.Column("endYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("endMonth", new TableInfo.Column("endMonth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("endDay", new TableInfo.Column("endDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("endHour", new TableInfo.Column("endHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("endMinute", new TableInfo.Column("endMinute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("endSecond", new TableInfo.Column("endSecond", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("endAmPm", new TableInfo.Column("endAmPm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("repeat", new TableInfo.Column("repeat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("eveType", new TableInfo.Column("eveType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("eveD0", new TableInfo.Column("eveD0", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("eveD1", new TableInfo.Column("eveD1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("eveD2", new TableInfo.Column("eveD2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("eveD3", new TableInfo.Column("eveD3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // swtichOff is matched as spelled in the SQL.
        _columnsSchedule.put("swtichOff", new TableInfo.Column("swtichOff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchedule.put("meshPwd", new TableInfo.Column("meshPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchedule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSchedule = new TableInfo("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule);
        final TableInfo _existingSchedule = TableInfo.read(_db, "schedule");
        if (! _infoSchedule.equals(_existingSchedule)) {
          return new RoomOpenHelper.ValidationResult(false, "schedule(com.galnorex.mesh.roomdb.entitys.ScheduleEntity).\n"
                  + " Expected:\n" + _infoSchedule + "\n"
                  + " Found:\n" + _existingSchedule);
        }
        // The timer table has 10 columns. Its countdownTime is defined separately from the one in
        // scene.
        final HashMap<String, TableInfo.Column> _columnsTimer = new HashMap<String, TableInfo.Column>(10);
        _columnsTimer.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("countdownTime", new TableInfo.Column("countdownTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("lastStartTime", new TableInfo.Column("lastStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("meshPwd", new TableInfo.Column("meshPwd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("isDeviceOn", new TableInfo.Column("isDeviceOn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimer.put("isEnable", new TableInfo.Column("isEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimer = new TableInfo("timer", _columnsTimer, _foreignKeysTimer, _indicesTimer);
        final TableInfo _existingTimer = TableInfo.read(_db, "timer");
        if (! _infoTimer.equals(_existingTimer)) {
          return new RoomOpenHelper.ValidationResult(false, "timer(com.galnorex.mesh.roomdb.entitys.TimerEntity).\n"
                  + " Expected:\n" + _infoTimer + "\n"
                  + " Found:\n" + _existingTimer);
        }
        // The user table has 8 columns, and uid holds key position 1 here.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(8);
        _columnsUser.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("question", new TableInfo.Column("question", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("isLogin", new TableInfo.Column("isLogin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.galnorex.mesh.roomdb.entitys.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Reached only when all eight tables matched. A valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7f73e21f8b07c8e3502316ae0b75eb01", "7f73e21f8b07c8e3502316ae0b75eb01");
    // The helper configuration gets the context, the file name from the builder and the
    // RoomOpenHelper callback that drives create, upgrade, validation and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is the one the builder was configured with. AppDatabase.build sets none, so
    // Room's default factory over the platform SQLite is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the eight tables Room watches for writes. Observers of a query hear of a change only for
  // tables named here, so a new table has to be added to this list as well as to createAllTables.
  // Both maps are empty because the schema has no full-text shadow tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device","group","place","room","scene","schedule","timer","user");
  }

  // Deletes every row of the eight entity tables but keeps the tables and room_master_table.
  // DELETE does not reset AUTOINCREMENT counters, so after clearing a device table whose highest
  // dbId was 40, the next inserted device still gets 41 or more.
  @Override
  public void clearAllTables() {
    // This throws on the main thread only when main-thread queries are disallowed.
    // AppDatabase.build allows them, so for this database the call goes ahead on any thread.
    super.assertNotMainThread();
    // Getting the writable database may first run create or validation if the file is not open
    // yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The eight deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls every delete back.
      super.beginTransaction();
      // The order of the deletes does not matter because no foreign keys tie the tables together.
      _db.execSQL("DELETE FROM `device`");
      _db.execSQL("DELETE FROM `group`");
      _db.execSQL("DELETE FROM `place`");
      _db.execSQL("DELETE FROM `room`");
      _db.execSQL("DELETE FROM `scene`");
      _db.execSQL("DELETE FROM `schedule`");
      _db.execSQL("DELETE FROM `timer`");
      _db.execSQL("DELETE FROM `user`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, so the checkpoint and vacuum below also follow
      // a rolled-back clear.
      super.endTransaction();
      // Copies the write-ahead log fully into the main file so VACUUM can reclaim the freed pages.
      // The cursor is closed at once because its result is never read.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. When the caller already held an outer
      // transaction, endTransaction above only closed the nested one, so the vacuum is skipped and
      // the file keeps its size.
      if (!_db.inTransaction()) {
        // Rebuilds the database file without the pages that the deletes freed.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Once the DAO exists, the unlocked read returns it without taking the lock. On first calls, the
  // lock on this database object lets only one thread build DeviceDao_Impl. The inner null check
  // stops a thread that waited on the lock from building a second one.
  @Override
  public DeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      // Every DAO getter locks on the same object, so first calls to different getters briefly
      // wait for each other.
      synchronized(this) {
        // Re-check, because another thread may have created the DAO while this one waited for the
        // lock.
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  // Same lazy, locked creation as deviceDao, caching GroupDao_Impl in _groupDao.
  @Override
  public GroupDao groupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  // Same pattern, building PlaceDao_Impl once per database object.
  @Override
  public PlaceDao placeDao() {
    if (_placeDao != null) {
      return _placeDao;
    } else {
      synchronized(this) {
        if(_placeDao == null) {
          _placeDao = new PlaceDao_Impl(this);
        }
        return _placeDao;
      }
    }
  }

  // Same pattern, building RoomDao_Impl once per database object.
  @Override
  public RoomDao roomDao() {
    if (_roomDao != null) {
      return _roomDao;
    } else {
      synchronized(this) {
        if(_roomDao == null) {
          _roomDao = new RoomDao_Impl(this);
        }
        return _roomDao;
      }
    }
  }

  // Same pattern, building SceneDao_Impl once per database object.
  @Override
  public SceneDao sceneDao() {
    if (_sceneDao != null) {
      return _sceneDao;
    } else {
      synchronized(this) {
        if(_sceneDao == null) {
          _sceneDao = new SceneDao_Impl(this);
        }
        return _sceneDao;
      }
    }
  }

  // Same pattern, building ScheduleDao_Impl once per database object.
  @Override
  public ScheduleDao scheduleDao() {
    if (_scheduleDao != null) {
      return _scheduleDao;
    } else {
      synchronized(this) {
        if(_scheduleDao == null) {
          _scheduleDao = new ScheduleDao_Impl(this);
        }
        return _scheduleDao;
      }
    }
  }

  // Same pattern, building TimerDao_Impl once per database object.
  @Override
  public TimerDao timerDao() {
    if (_timerDao != null) {
      return _timerDao;
    } else {
      synchronized(this) {
        if(_timerDao == null) {
          _timerDao = new TimerDao_Impl(this);
        }
        return _timerDao;
      }
    }
  }

  // Same pattern, building UserDao_Impl once per database object.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
