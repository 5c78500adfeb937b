/*
 * Stores DeviceEntity objects in SQLite and rebuilds them from query results. On the way in, each
 * entity field becomes one numbered statement parameter. On the way out, each cursor column is
 * copied back through a setter, a public field or a converter. Writes go from the public methods
 * into the insertion, deletion or update adapter, or into one of four shared fixed statements, all
 * bound to the one database handle. Seven read methods run their query at once on the caller's
 * thread. getByDbIdObser instead hands a reusable query to RxRoom, which runs it again whenever
 * the device table changes. The constructor creates the converters, adapters and shared
 * statements, and every call reuses them.
 */
package com.galnorex.mesh.roomdb.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galnorex.mesh.roomdb.convert.GroupIndexBeanConvert;
import com.galnorex.mesh.roomdb.convert.IComParameterConvert;
import com.galnorex.mesh.roomdb.convert.IntListConvert;
import com.galnorex.mesh.roomdb.convert.MulBindTypeListConvert;
import com.galnorex.mesh.roomdb.convert.MultiviewSettingConvert;
import com.galnorex.mesh.roomdb.convert.PanelModeDataConvert;
import com.galnorex.mesh.roomdb.convert.PanguSubDevListConvert;
import com.galnorex.mesh.roomdb.convert.PowerLimitExceptionConvert;
import com.galnorex.mesh.roomdb.convert.RoomItemStateListConvert;
import com.galnorex.mesh.roomdb.convert.SceneItemStateListConvert;
import com.galnorex.mesh.roomdb.convert.ScheduleItemStateListConvert;
import com.galnorex.mesh.roomdb.convert.SixInputSettingConvert;
import com.galnorex.mesh.roomdb.convert.TimerItemStateListConvert;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO implementation for the `device` table. Insert replaces rows, and delete and update both
 * match on the dbId key. Fixed statements delete or update rows by uid and meshPwd, by did, or
 * across the whole table. Every write runs in its own transaction, which commits only when the
 * whole call completes without throwing.
 *
 * <p>Every read maps each column of the device table onto a new DeviceEntity, so the column set
 * read must match the entity's columns exactly, or the index lookups throw; a renamed column in
 * the table must be renamed here too. Columns holding lists or beans are stored as text and
 * rebuilt through the converter fields below, so a change to a converter's text format affects
 * every row already on disk.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * There is one converter instance per stored type, shared by the insert and update adapters, so
   * both write each list column in the same text form. This instance also serializes roomIds,
   * sceneId, timerId and scheduleId: the groupId, roomId, sceneId, timerId and scheduleId columns
   * all decode through it, so those columns share one text format. Converters are created once
   * per DAO instance and reused for every row, every call and every refresh, so a converter must
   * not keep per-row state between calls.
   */
  private final IntListConvert __intListConvert = new IntListConvert();

  // Used only for the groupIndexBean column. It encodes parameter 8 of both the insert and update
  // statements, and every read method decodes that column through it. Its text format is therefore
  // independent of the integer-list columns, but a change must still decode rows already written
  // in the old form.
  private final GroupIndexBeanConvert __groupIndexBeanConvert = new GroupIndexBeanConvert();

  // Handles the column named roomItems, which maps to the entity's roomItemStates property through
  // getRoomItemStates and setRoomItemStates. The column name and the property name differ, so
  // renaming one does not rename the other. Both adapters bind this value at parameter 10.
  private final RoomItemStateListConvert __roomItemStateListConvert = new RoomItemStateListConvert();

  // Handles the column named sceneItems, which the entity exposes as sceneItemStates. Both write
  // adapters bind it at parameter 12, between the sceneId list and the plain sceneMsg string.
  private final SceneItemStateListConvert __sceneItemStateListConvert = new SceneItemStateListConvert();

  // Converts the timerItems list, bound at parameter 15 in both insert and update. The timerId
  // column right before it goes through the integer-list converter instead, so the two timer
  // columns use unrelated text formats.
  private final TimerItemStateListConvert __timerItemStateListConvert = new TimerItemStateListConvert();

  // Converts the scheduleItems list at parameter 17. It follows the scheduleId integer list at 16,
  // which mirrors the timer pair at 14 and 15.
  private final ScheduleItemStateListConvert __scheduleItemStateListConvert = new ScheduleItemStateListConvert();

  // Converts the value returned by getMulBindMsg into the mulBindMsg column at parameter 49. Reads
  // pass the stored text to gettingListFromString and then to setMulBindMsg.
  private final MulBindTypeListConvert __mulBindTypeListConvert = new MulBindTypeListConvert();

  // Converts the panguSubDevices column, bound at parameter 54 by both write adapters and decoded
  // by every read method.
  private final PanguSubDevListConvert __panguSubDevListConvert = new PanguSubDevListConvert();

  // Converts the value of getIComParameterBean into the iComParameterBean column at parameter 56.
  // The same writingStringFromList and gettingListFromString pair is used as for the list columns,
  // so reads hand setIComParameterBean whatever gettingListFromString returns.
  private final IComParameterConvert __iComParameterConvert = new IComParameterConvert();

  // Converts the entity's powerLimitExceptionBeans into the column named powerLimitLogs at
  // parameter 66. Every read looks up "powerLimitLogs", not the property name, so the column name
  // is the one that must match the table.
  private final PowerLimitExceptionConvert __powerLimitExceptionConvert = new PowerLimitExceptionConvert();

  // Converts the input6SettingBean column at parameter 78, which is bound just before the two
  // software version integers.
  private final SixInputSettingConvert __sixInputSettingConvert = new SixInputSettingConvert();

  // Converts the panelModeData column at parameter 85. Unlike most columns, its value is read from
  // and written to the entity's public field directly, not through a getter or setter.
  private final PanelModeDataConvert __panelModeDataConvert = new PanelModeDataConvert();

  // Converts the multiviewSettingBean column. It is the last column of the table: parameter 87 in
  // insert and update, and the final lookup in every read.
  private final MultiviewSettingConvert __multiviewSettingConvert = new MultiviewSettingConvert();

  /**
   * The database every query, transaction and transaction check in this class runs against.
   */
  private final RoomDatabase __db;

  // Compiles and binds the INSERT OR REPLACE statement. Only insertReturnId uses it, through
  // insertAndReturnId, which binds the entity, executes the insert and returns SQLite's row id for
  // the inserted row.
  private final EntityInsertionAdapter<DeviceEntity> __insertionAdapterOfDeviceEntity;

  // Binds only the dbId of the entity it is given, so every other field of that entity is ignored
  // when deleting. A stale copy with the right dbId still removes the row.
  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __deletionAdapterOfDeviceEntity;

  // Binds all 87 column values plus the dbId again for the WHERE clause. handle returns how many
  // rows changed, which update passes back to its caller.
  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __updateAdapterOfDeviceEntity;

  // Deletes every device row whose uid and meshPwd both equal the bound values. deleteByUidMesh
  // acquires this statement, binds it and then releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  // Deletes the rows that match a did together with a uid and meshPwd. A did alone is not enough
  // to select a row here.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

  // Sets the Power column to one value for every row of a uid and meshPwd pair, leaving all other
  // columns untouched.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllPower;

  // Empties the device table with no filter. deleteAll binds nothing before executing it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Creates the anonymous adapter and statement subclasses, but compiles no SQL yet. Each
  // statement's createQuery text is compiled the first time that statement is acquired, and the
  // compiled statement is kept for reuse afterwards.
  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceEntity = new EntityInsertionAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // Lists 87 columns and 87 placeholders. The bind method below must supply exactly
        // positions 1 to 87 in this same order. Adding a column means inserting it here and
        // shifting every later index in bind, in the update statement and in its bind. nullif(?,
        // 0) turns a bound dbId of 0 into NULL, so a new entity can be inserted without choosing
        // its own key.
        return "INSERT OR REPLACE INTO `device` (`dbId`,`did`,`meshPwd`,`name`,`icon`,`uid`,`groupId`,`groupIndexBean`,`roomId`,`roomItems`,`sceneId`,`sceneItems`,`sceneMsg`,`timerId`,`timerItems`,`scheduleId`,`scheduleItems`,`hardwareId`,`hardwareName`,`hardwareAppearance`,`uuidHash`,`uuidMsg`,`mac`,`networkId`,`dmKey`,`isAssociated`,`ColorTemperature`,`Supports`,`Red`,`Blue`,`Green`,`Level`,`Power`,`normalDelayTime`,`normalDelayEnable`,`powerpointLeftLockOnOff`,`powerpointLeftPowerOnOff`,`powerpointRightLockOnOff`,`powerpointRightPowerOnOff`,`powerpointLeftDelayTime`,`powerpointLeftDelayEnable`,`powerpointRightDelayTime`,`powerpointRightDelayEnable`,`powerpointRightName`,`powerpointLeftName`,`dryType`,`isConfig`,`isHorizontal`,`mulBindMsg`,`checkBatteryBalanceDate`,`batteryBalanceH`,`batteryBalanceL`,`connectState`,`panguSubDevices`,`bearer`,`iComParameterBean`,`fanSwitch`,`fanLastSwitch`,`lampSwitch`,`lampIsEnabled`,`fanIsFristSet`,`isWaringToRemote`,`speed`,`powerLimitEnable`,`powerLimitValue`,`powerLimitLogs`,`currentTemperature`,`targetTemperature`,`mode`,`activeButtonIdx`,`backLightColorId`,`backLightBrightness`,`backLightEnabled`,`backLightTimeout`,`beep`,`leftBackLight`,`rightBackLight`,`input6SettingBean`,`bleSoftWareVersion`,`mcuSoftWareVersion`,`isHaveMcu`,`temperatureLockNamePosition`,`temperatureFanCoil`,`isDaliBindScene`,`panelModeData`,`isDirection`,`multiviewSettingBean`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Trace of the nullif above: a fresh entity with dbId 0 is bound as 0 and stored as NULL,
        // so SQLite picks the key value. An entity with dbId 5 keeps 5, and if a row with key 5
        // already exists, OR REPLACE removes it before the new row is written.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getDid());
        // Every nullable String is checked before binding, because bindString does not accept a
        // null value. A null field is stored as SQL NULL instead, and reads return it as null from
        // getString.
        if (value.getMeshPwd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeshPwd());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        // uid is bound as a plain integer. The shared statements and the getAll queries later
        // filter on this column together with meshPwd.
        stmt.bindLong(6, value.getUid());
        final String _tmp;
        // The converter may return null, and that case is stored as SQL NULL. Otherwise the list's
        // text form is stored. The same check-then-bind pattern repeats for every converted column
        // below.
        _tmp = __intListConvert.writingStringFromList(value.getGroupIds());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __groupIndexBeanConvert.writingStringFromList(value.getGroupIndexBeans());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        final String _tmp_2;
        // roomIds uses the same integer-list converter as groupIds, so both columns share one text
        // layout. A reader must decode column 9 with that converter, not with the room item
        // converter at 10.
        _tmp_2 = __intListConvert.writingStringFromList(value.getRoomIds());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __roomItemStateListConvert.writingStringFromList(value.getRoomItemStates());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        final String _tmp_4;
        // getSceneId is passed straight to the integer-list converter, so sceneId holds a list of
        // integers rather than one number, despite its singular name.
        _tmp_4 = __intListConvert.writingStringFromList(value.getSceneId());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __sceneItemStateListConvert.writingStringFromList(value.getSceneItemStates());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        // sceneMsg is a plain string column stored without conversion, sitting between the two
        // converted scene columns.
        if (value.getSceneMsg() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSceneMsg());
        }
        final String _tmp_6;
        // timerId is an integer list encoded like groupId. Decoding it with the timer item
        // converter would read the wrong format.
        _tmp_6 = __intListConvert.writingStringFromList(value.getTimerId());
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __timerItemStateListConvert.writingStringFromList(value.getTimerItems());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        final String _tmp_8;
        // scheduleId follows the same integer-list encoding as the other id lists and is bound at
        // 16.
        _tmp_8 = __intListConvert.writingStringFromList(value.getScheduleId());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = __scheduleItemStateListConvert.writingStringFromList(value.getScheduleItems());
        if (_tmp_9 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_9);
        }
        // hardwareId is the column getByHardwareId filters on. It is stored as a plain integer
        // with no uniqueness enforced here.
        stmt.bindLong(18, value.getHardwareId());
        if (value.getHardwareName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHardwareName());
        }
        stmt.bindLong(20, value.getHardwareAppearance());
        stmt.bindLong(21, value.getUuidHash());
        if (value.getUuidMsg() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUuidMsg());
        }
        if (value.getMac() == null) {
          stmt.bindNull(23);
        } else {
          // mac is stored as text and matched exactly by getDeviceByMac. A difference in letter
          // case or separators means no match.
          stmt.bindString(23, value.getMac());
        }
        stmt.bindLong(24, value.getNetworkId());
        if (value.getDmKey() == null) {
          stmt.bindNull(25);
        } else {
          // dmKey is the one BLOB column. The byte array is stored as raw bytes, and reads return
          // it with getBlob, or null when the column is NULL.
          stmt.bindBlob(25, value.getDmKey());
        }
        final int _tmp_10;
        // Booleans have no SQLite type, so true is stored as 1 and false as 0. Reads treat any
        // non-zero value as true, so a value of 2 written by other code would still read back as
        // true.
        _tmp_10 = value.isAssociated() ? 1 : 0;
        stmt.bindLong(26, _tmp_10);
        stmt.bindLong(27, value.getColorTemperature());
        stmt.bindLong(28, value.getSupports());
        // The colour columns are ordered Red, Blue, Green at positions 29, 30 and 31. That is not
        // RGB order, so a new column added among them must follow this sequence.
        stmt.bindLong(29, value.getRed());
        stmt.bindLong(30, value.getBlue());
        stmt.bindLong(31, value.getGreen());
        stmt.bindLong(32, value.getLevel());
        // Power at 33 is the column that updateAllPower overwrites for a whole uid and meshPwd
        // group. A later insert or update of an older entity copy writes its own Power value back.
        stmt.bindLong(33, value.getPower());
        stmt.bindLong(34, value.getNormalDelayTime());
        stmt.bindLong(35, value.getNormalDelayEnable());
        final int _tmp_11;
        // The four powerpoint flags are booleans stored as 1 or 0. The delay enable values at 41
        // and 43 are ints and are stored unchanged.
        _tmp_11 = value.isPowerpointLeftLockOnOff() ? 1 : 0;
        stmt.bindLong(36, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.isPowerpointLeftPowerOnOff() ? 1 : 0;
        stmt.bindLong(37, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.isPowerpointRightLockOnOff() ? 1 : 0;
        stmt.bindLong(38, _tmp_13);
        final int _tmp_14;
        _tmp_14 = value.isPowerpointRightPowerOnOff() ? 1 : 0;
        stmt.bindLong(39, _tmp_14);
        // Delay times and delay enables are bound as integers. An enable value such as 2
        // round-trips as 2, unlike the boolean columns, which collapse to 0 or 1.
        stmt.bindLong(40, value.getPowerpointLeftDelayTime());
        stmt.bindLong(41, value.getPowerpointLeftDelayEnable());
        stmt.bindLong(42, value.getPowerpointRightDelayTime());
        stmt.bindLong(43, value.getPowerpointRightDelayEnable());
        if (value.getPowerpointRightName() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getPowerpointRightName());
        }
        if (value.getPowerpointLeftName() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getPowerpointLeftName());
        }
        stmt.bindLong(46, value.getDryType());
        final int _tmp_15;
        _tmp_15 = value.isConfig() ? 1 : 0;
        stmt.bindLong(47, _tmp_15);
        final int _tmp_16;
        _tmp_16 = value.isHorizontal() ? 1 : 0;
        stmt.bindLong(48, _tmp_16);
        final String _tmp_17;
        _tmp_17 = __mulBindTypeListConvert.writingStringFromList(value.getMulBindMsg());
        if (_tmp_17 == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, _tmp_17);
        }
        // checkBatteryBalanceDate is read from a public field, not a getter, and the read methods
        // assign that field directly. It is stored as text, and a null field becomes NULL.
        if (value.checkBatteryBalanceDate == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.checkBatteryBalanceDate);
        }
        // batteryBalanceH and batteryBalanceL are bytes widened to long, keeping their sign. A
        // byte of -56 is stored as -56, and the byte cast in the readers turns it back into -56.
        stmt.bindLong(51, value.batteryBalanceH);
        stmt.bindLong(52, value.batteryBalanceL);
        // connectState is passed to bindLong from a getter. Readers restore it with a byte cast on
        // getShort, so only its low eight bits survive a round trip.
        stmt.bindLong(53, value.getConnectState());
        final String _tmp_18;
        _tmp_18 = __panguSubDevListConvert.writingStringFromList(value.getPanguSubDevices());
        if (_tmp_18 == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, _tmp_18);
        }
        stmt.bindLong(55, value.getBearer());
        final String _tmp_19;
        _tmp_19 = __iComParameterConvert.writingStringFromList(value.getIComParameterBean());
        if (_tmp_19 == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, _tmp_19);
        }
        final int _tmp_20;
        _tmp_20 = value.isFanSwitch() ? 1 : 0;
        stmt.bindLong(57, _tmp_20);
        stmt.bindLong(58, value.getFanLastSwitch());
        final int _tmp_21;
        _tmp_21 = value.isLampSwitch() ? 1 : 0;
        stmt.bindLong(59, _tmp_21);
        final int _tmp_22;
        _tmp_22 = value.isLampIsEnabled() ? 1 : 0;
        stmt.bindLong(60, _tmp_22);
        // fanIsFristSet is stored as an int, not as a boolean, so the readers give back the exact
        // stored number rather than a 0-or-1 flag.
        stmt.bindLong(61, value.getFanIsFristSet());
        final int _tmp_23;
        _tmp_23 = value.isWaringToRemote() ? 1 : 0;
        stmt.bindLong(62, _tmp_23);
        stmt.bindLong(63, value.getSpeed());
        stmt.bindLong(64, value.getPowerLimitEnable());
        stmt.bindLong(65, value.getPowerLimitValue());
        final String _tmp_24;
        _tmp_24 = __powerLimitExceptionConvert.writingStringFromList(value.getPowerLimitExceptionBeans());
        if (_tmp_24 == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindString(66, _tmp_24);
        }
        stmt.bindLong(67, value.getCurrentTemperature());
        stmt.bindLong(68, value.getTargetTemperature());
        stmt.bindLong(69, value.getMode());
        stmt.bindLong(70, value.getActiveButtonIdx());
        stmt.bindLong(71, value.getBackLightColorId());
        stmt.bindLong(72, value.getBackLightBrightness());
        final int _tmp_25;
        _tmp_25 = value.isBackLightEnabled() ? 1 : 0;
        stmt.bindLong(73, _tmp_25);
        stmt.bindLong(74, value.getBackLightTimeout());
        stmt.bindLong(75, value.getBeep());
        stmt.bindLong(76, value.getLeftBackLight());
        stmt.bindLong(77, value.getRightBackLight());
        final String _tmp_26;
        _tmp_26 = __sixInputSettingConvert.writingStringFromList(value.getInput6SettingBean());
        if (_tmp_26 == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindString(78, _tmp_26);
        }
        // The two software version numbers are plain public int fields, bound directly and read
        // back with getInt.
        stmt.bindLong(79, value.bleSoftWareVersion);
        stmt.bindLong(80, value.mcuSoftWareVersion);
        final int _tmp_27;
        // isHaveMcu is a public boolean field, converted to 1 or 0 here and compared with zero
        // when read.
        _tmp_27 = value.isHaveMcu ? 1 : 0;
        stmt.bindLong(81, _tmp_27);
        stmt.bindLong(82, value.getTemperatureLockNamePosition());
        stmt.bindLong(83, value.getTemperatureFanCoil());
        final int _tmp_28;
        _tmp_28 = value.isDaliBindScene() ? 1 : 0;
        stmt.bindLong(84, _tmp_28);
        final String _tmp_29;
        // panelModeData is read from the public field rather than through a getter, and readers
        // assign the decoded result straight back to that field.
        _tmp_29 = __panelModeDataConvert.writingStringFromList(value.panelModeData);
        if (_tmp_29 == null) {
          stmt.bindNull(85);
        } else {
          stmt.bindString(85, _tmp_29);
        }
        final int _tmp_30;
        _tmp_30 = value.isDirection() ? 1 : 0;
        stmt.bindLong(86, _tmp_30);
        final String _tmp_31;
        // Parameter 87 is the last one. A missing or extra bind here would leave the statement and
        // the column list out of step, so every column after the mistake would get the wrong
        // value.
        _tmp_31 = __multiviewSettingConvert.writingStringFromList(value.getMultiviewSettingBean());
        if (_tmp_31 == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, _tmp_31);
        }
      }
    };
    this.__deletionAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // Removes at most the row whose key equals the bound dbId. If the entity's dbId is 0 or
        // has no row, nothing is deleted and no error is raised.
        return "DELETE FROM `device` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Only the key is bound; the other 86 columns of the entity are never read for a delete.
        stmt.bindLong(1, value.dbId);
      }
    };
    this.__updateAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, including dbId, and matches on dbId. OR ABORT makes a constraint
        // failure throw, and that exception leaves update without marking its transaction
        // successful.
        return "UPDATE OR ABORT `device` SET `dbId` = ?,`did` = ?,`meshPwd` = ?,`name` = ?,`icon` = ?,`uid` = ?,`groupId` = ?,`groupIndexBean` = ?,`roomId` = ?,`roomItems` = ?,`sceneId` = ?,`sceneItems` = ?,`sceneMsg` = ?,`timerId` = ?,`timerItems` = ?,`scheduleId` = ?,`scheduleItems` = ?,`hardwareId` = ?,`hardwareName` = ?,`hardwareAppearance` = ?,`uuidHash` = ?,`uuidMsg` = ?,`mac` = ?,`networkId` = ?,`dmKey` = ?,`isAssociated` = ?,`ColorTemperature` = ?,`Supports` = ?,`Red` = ?,`Blue` = ?,`Green` = ?,`Level` = ?,`Power` = ?,`normalDelayTime` = ?,`normalDelayEnable` = ?,`powerpointLeftLockOnOff` = ?,`powerpointLeftPowerOnOff` = ?,`powerpointRightLockOnOff` = ?,`powerpointRightPowerOnOff` = ?,`powerpointLeftDelayTime` = ?,`powerpointLeftDelayEnable` = ?,`powerpointRightDelayTime` = ?,`powerpointRightDelayEnable` = ?,`powerpointRightName` = ?,`powerpointLeftName` = ?,`dryType` = ?,`isConfig` = ?,`isHorizontal` = ?,`mulBindMsg` = ?,`checkBatteryBalanceDate` = ?,`batteryBalanceH` = ?,`batteryBalanceL` = ?,`connectState` = ?,`panguSubDevices` = ?,`bearer` = ?,`iComParameterBean` = ?,`fanSwitch` = ?,`fanLastSwitch` = ?,`lampSwitch` = ?,`lampIsEnabled` = ?,`fanIsFristSet` = ?,`isWaringToRemote` = ?,`speed` = ?,`powerLimitEnable` = ?,`powerLimitValue` = ?,`powerLimitLogs` = ?,`currentTemperature` = ?,`targetTemperature` = ?,`mode` = ?,`activeButtonIdx` = ?,`backLightColorId` = ?,`backLightBrightness` = ?,`backLightEnabled` = ?,`backLightTimeout` = ?,`beep` = ?,`leftBackLight` = ?,`rightBackLight` = ?,`input6SettingBean` = ?,`bleSoftWareVersion` = ?,`mcuSoftWareVersion` = ?,`isHaveMcu` = ?,`temperatureLockNamePosition` = ?,`temperatureFanCoil` = ?,`isDaliBindScene` = ?,`panelModeData` = ?,`isDirection` = ?,`multiviewSettingBean` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Parameter 1 sets dbId to the entity's own dbId, the same value that parameter 88 matches
        // on, so the key of the row never changes here.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getDid());
        // Null handling for the text columns is the same as in the insert binding. Each nullable
        // value goes through bindNull, because bindString rejects null.
        if (value.getMeshPwd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeshPwd());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        stmt.bindLong(6, value.getUid());
        final String _tmp;
        // The update binds the converted lists in the same positions and through the same
        // converter instances as the insert. A row written by either path therefore decodes the
        // same way.
        _tmp = __intListConvert.writingStringFromList(value.getGroupIds());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __groupIndexBeanConvert.writingStringFromList(value.getGroupIndexBeans());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __intListConvert.writingStringFromList(value.getRoomIds());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __roomItemStateListConvert.writingStringFromList(value.getRoomItemStates());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __intListConvert.writingStringFromList(value.getSceneId());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __sceneItemStateListConvert.writingStringFromList(value.getSceneItemStates());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        if (value.getSceneMsg() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSceneMsg());
        }
        final String _tmp_6;
        _tmp_6 = __intListConvert.writingStringFromList(value.getTimerId());
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __timerItemStateListConvert.writingStringFromList(value.getTimerItems());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = __intListConvert.writingStringFromList(value.getScheduleId());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = __scheduleItemStateListConvert.writingStringFromList(value.getScheduleItems());
        if (_tmp_9 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_9);
        }
        stmt.bindLong(18, value.getHardwareId());
        if (value.getHardwareName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHardwareName());
        }
        stmt.bindLong(20, value.getHardwareAppearance());
        stmt.bindLong(21, value.getUuidHash());
        if (value.getUuidMsg() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUuidMsg());
        }
        if (value.getMac() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMac());
        }
        stmt.bindLong(24, value.getNetworkId());
        // dmKey is bound as a blob here too. Binding it as a string would change how the readers'
        // getBlob sees it.
        if (value.getDmKey() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindBlob(25, value.getDmKey());
        }
        final int _tmp_10;
        // Boolean columns are again stored as 1 or 0, matching the insert, so the non-zero check
        // in the readers works for rows written by either path.
        _tmp_10 = value.isAssociated() ? 1 : 0;
        stmt.bindLong(26, _tmp_10);
        stmt.bindLong(27, value.getColorTemperature());
        stmt.bindLong(28, value.getSupports());
        stmt.bindLong(29, value.getRed());
        stmt.bindLong(30, value.getBlue());
        stmt.bindLong(31, value.getGreen());
        stmt.bindLong(32, value.getLevel());
        stmt.bindLong(33, value.getPower());
        stmt.bindLong(34, value.getNormalDelayTime());
        stmt.bindLong(35, value.getNormalDelayEnable());
        final int _tmp_11;
        _tmp_11 = value.isPowerpointLeftLockOnOff() ? 1 : 0;
        stmt.bindLong(36, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.isPowerpointLeftPowerOnOff() ? 1 : 0;
        stmt.bindLong(37, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.isPowerpointRightLockOnOff() ? 1 : 0;
        stmt.bindLong(38, _tmp_13);
        final int _tmp_14;
        _tmp_14 = value.isPowerpointRightPowerOnOff() ? 1 : 0;
        stmt.bindLong(39, _tmp_14);
        stmt.bindLong(40, value.getPowerpointLeftDelayTime());
        stmt.bindLong(41, value.getPowerpointLeftDelayEnable());
        stmt.bindLong(42, value.getPowerpointRightDelayTime());
        stmt.bindLong(43, value.getPowerpointRightDelayEnable());
        if (value.getPowerpointRightName() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getPowerpointRightName());
        }
        if (value.getPowerpointLeftName() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getPowerpointLeftName());
        }
        stmt.bindLong(46, value.getDryType());
        final int _tmp_15;
        _tmp_15 = value.isConfig() ? 1 : 0;
        stmt.bindLong(47, _tmp_15);
        final int _tmp_16;
        _tmp_16 = value.isHorizontal() ? 1 : 0;
        stmt.bindLong(48, _tmp_16);
        final String _tmp_17;
        _tmp_17 = __mulBindTypeListConvert.writingStringFromList(value.getMulBindMsg());
        if (_tmp_17 == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, _tmp_17);
        }
        // checkBatteryBalanceDate is read from the public field, as in the insert binding.
        if (value.checkBatteryBalanceDate == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.checkBatteryBalanceDate);
        }
        stmt.bindLong(51, value.batteryBalanceH);
        stmt.bindLong(52, value.batteryBalanceL);
        stmt.bindLong(53, value.getConnectState());
        final String _tmp_18;
        _tmp_18 = __panguSubDevListConvert.writingStringFromList(value.getPanguSubDevices());
        if (_tmp_18 == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, _tmp_18);
        }
        stmt.bindLong(55, value.getBearer());
        final String _tmp_19;
        _tmp_19 = __iComParameterConvert.writingStringFromList(value.getIComParameterBean());
        if (_tmp_19 == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, _tmp_19);
        }
        final int _tmp_20;
        _tmp_20 = value.isFanSwitch() ? 1 : 0;
        stmt.bindLong(57, _tmp_20);
        stmt.bindLong(58, value.getFanLastSwitch());
        final int _tmp_21;
        _tmp_21 = value.isLampSwitch() ? 1 : 0;
        stmt.bindLong(59, _tmp_21);
        final int _tmp_22;
        _tmp_22 = value.isLampIsEnabled() ? 1 : 0;
        stmt.bindLong(60, _tmp_22);
        stmt.bindLong(61, value.getFanIsFristSet());
        final int _tmp_23;
        _tmp_23 = value.isWaringToRemote() ? 1 : 0;
        stmt.bindLong(62, _tmp_23);
        stmt.bindLong(63, value.getSpeed());
        stmt.bindLong(64, value.getPowerLimitEnable());
        stmt.bindLong(65, value.getPowerLimitValue());
        final String _tmp_24;
        _tmp_24 = __powerLimitExceptionConvert.writingStringFromList(value.getPowerLimitExceptionBeans());
        if (_tmp_24 == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindString(66, _tmp_24);
        }
        stmt.bindLong(67, value.getCurrentTemperature());
        stmt.bindLong(68, value.getTargetTemperature());
        stmt.bindLong(69, value.getMode());
        stmt.bindLong(70, value.getActiveButtonIdx());
        stmt.bindLong(71, value.getBackLightColorId());
        stmt.bindLong(72, value.getBackLightBrightness());
        final int _tmp_25;
        _tmp_25 = value.isBackLightEnabled() ? 1 : 0;
        stmt.bindLong(73, _tmp_25);
        stmt.bindLong(74, value.getBackLightTimeout());
        stmt.bindLong(75, value.getBeep());
        stmt.bindLong(76, value.getLeftBackLight());
        stmt.bindLong(77, value.getRightBackLight());
        final String _tmp_26;
        _tmp_26 = __sixInputSettingConvert.writingStringFromList(value.getInput6SettingBean());
        if (_tmp_26 == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindString(78, _tmp_26);
        }
        stmt.bindLong(79, value.bleSoftWareVersion);
        stmt.bindLong(80, value.mcuSoftWareVersion);
        final int _tmp_27;
        _tmp_27 = value.isHaveMcu ? 1 : 0;
        stmt.bindLong(81, _tmp_27);
        stmt.bindLong(82, value.getTemperatureLockNamePosition());
        stmt.bindLong(83, value.getTemperatureFanCoil());
        final int _tmp_28;
        _tmp_28 = value.isDaliBindScene() ? 1 : 0;
        stmt.bindLong(84, _tmp_28);
        final String _tmp_29;
        // panelModeData is taken from the public field, as in the insert binding.
        _tmp_29 = __panelModeDataConvert.writingStringFromList(value.panelModeData);
        if (_tmp_29 == null) {
          stmt.bindNull(85);
        } else {
          stmt.bindString(85, _tmp_29);
        }
        final int _tmp_30;
        _tmp_30 = value.isDirection() ? 1 : 0;
        stmt.bindLong(86, _tmp_30);
        final String _tmp_31;
        // Parameter 87 is the last SET value; 88 after it is the WHERE key.
        _tmp_31 = __multiviewSettingConvert.writingStringFromList(value.getMultiviewSettingBean());
        if (_tmp_31 == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, _tmp_31);
        }
        // Parameter 88 binds the WHERE dbId. If no row has this key, the update changes nothing
        // and handle reports 0.
        stmt.bindLong(88, value.dbId);
      }
    };
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row matches only when both uid and meshPwd are equal. In SQL, meshPwd=NULL is never
        // true, so a null meshPwd deletes nothing.
        final String _query = "delete from device where uid=? and meshPwd=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // All three conditions must hold, so a device id shared across different uid or meshPwd
        // values is removed only for the pair given.
        final String _query = "delete from device where did=? and uid=? and meshPwd=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllPower = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new Power value comes first, then the filter values, matching the bind order in
        // updateAllPower: sta at 1, uid at 2, meshPwd at 3.
        final String _query = "update device set Power=? where uid=? and meshPwd=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this clears rows of every uid and meshPwd at once.
        final String _query = "delete from device";
        return _query;
      }
    };
  }

  @Override
  public long insertReturnId(final DeviceEntity deviceDDM) {
    // Throws when called from inside a suspending transaction, because this blocking method cannot
    // join one.
    __db.assertNotSuspendingTransaction();
    // The insert runs inside its own transaction. An exception from binding or executing skips
    // setTransactionSuccessful, and endTransaction then rolls the insert back.
    __db.beginTransaction();
    try {
      // insertAndReturnId reports SQLite's row id for the inserted row. For a fresh entity with
      // dbId 0, that is the key SQLite chose, which the caller needs because this method does not
      // set it back on the entity.
      final long _result = __insertionAdapterOfDeviceEntity.insertAndReturnId(deviceDDM);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction always runs. It commits only if setTransactionSuccessful was reached and
      // rolls back otherwise, so the exception still reaches the caller.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DeviceEntity deviceEny) {
    // The same check and single-transaction pattern as insertReturnId. Here the result of handle,
    // the number of rows deleted, is dropped, so callers cannot tell whether a row was found.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's dbId and runs the DELETE. With no matching key it removes
      // nothing and does not throw.
      __deletionAdapterOfDeviceEntity.handle(deviceEny);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DeviceEntity deviceEny) {
    // Blocking update in its own transaction. The returned count tells the caller whether the row
    // existed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // _total starts at 0 and adds the result of one handle call. For example, updating an entity
      // whose dbId has a row returns 1, while one whose dbId has no row returns 0.
      int _total = 0;
      _total += __updateAdapterOfDeviceEntity.handle(deviceEny);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      // If UPDATE OR ABORT throws, the finally block ends the transaction without a successful
      // mark, so no partial change is kept.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUidMesh(final int uid, final String meshPwd) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a new one if it is already in use. It
    // must be given back with release, which the finally block does after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUidMesh.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 2;
    // A null meshPwd is bound as NULL, so the uid and meshPwd condition can never be true and no
    // rows are deleted.
    if (meshPwd == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meshPwd);
    }
    // Parameters are bound before the transaction begins. Only the execution is covered by the
    // transaction, which commits when executeUpdateDelete returns normally.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction, even on failure, so the next call can
      // reuse the compiled statement.
      __preparedStmtOfDeleteByUidMesh.release(_stmt);
    }
  }

  @Override
  public void deleteByDeviceId(final int did, final int uid, final String meshPwd) {
    __db.assertNotSuspendingTransaction();
    // Binds did, uid and meshPwd at 1, 2 and 3, the same order as the WHERE clause of the shared
    // statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeviceId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, did);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    if (meshPwd == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meshPwd);
    }
    __db.beginTransaction();
    try {
      // The number of deleted rows returned by executeUpdateDelete is discarded. Deleting a device
      // that is not present completes without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDeviceId.release(_stmt);
    }
  }

  @Override
  public void updateAllPower(final int sta, final int uid, final String meshPwd) {
    __db.assertNotSuspendingTransaction();
    // sta goes to parameter 1 because Power=? comes before the WHERE clause. Swapping it with uid
    // would write the uid into Power.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllPower.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sta);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, uid);
    _argIndex = 3;
    if (meshPwd == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meshPwd);
    }
    __db.beginTransaction();
    try {
      // Every row of the uid and meshPwd pair gets the same Power value in one statement. Zero
      // matching rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllPower.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No parameters to bind, since the statement deletes every row in the table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The whole table is cleared inside one transaction, so an error leaves all rows in place
      // rather than a partly emptied table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DeviceEntity getById(final int did, final int uid, final String meshPwd) {
    // Filters on did, uid and meshPwd together. With no ORDER BY, if several rows match, which one
    // comes first is not defined, and only that first row is returned.
    final String _sql = "select * from device where did=? and uid=? and meshPwd=?";
    final int _argCount = 3;
    // The pooled query object is sized for three arguments. Binding past that count would fail,
    // and it must be released in the finally block once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, did);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    // A null meshPwd is bound as NULL, and meshPwd=NULL is never true in SQL, so this lookup then
    // returns null.
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    // The check comes after binding but before the query runs. A call from inside a suspending
    // transaction throws before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments pass no copy request and no cancellation signal, so the cursor is
    // read directly and the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once, before any row is read. Any missing column name fails
      // the call before an entity is built.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      // The local name is _cursorIndexOfId, but it holds the index of the did column and is passed
      // to setDid.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIndexBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfRoomItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
      final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
      final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
      final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
      final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
      final int _cursorIndexOfIsAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
      final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
      final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
      final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
      final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
      final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
      final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
      final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
      final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
      final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
      final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
      final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
      final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
      final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
      final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
      final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
      final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
      final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
      final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
      final int _cursorIndexOfIsConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
      final int _cursorIndexOfHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
      final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
      final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
      final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
      final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
      final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
      final int _cursorIndexOfPanguSubDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfIComParameterBean = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
      final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
      final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
      final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
      final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
      final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
      final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
      final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
      final int _cursorIndexOfPowerLimitExceptionBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
      final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
      final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
      final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
      final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
      final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
      final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
      final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
      final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
      final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
      final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
      final int _cursorIndexOfHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
      final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
      final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
      final int _cursorIndexOfIsDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
      final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
      final int _cursorIndexOfIsDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
      final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
      final DeviceEntity _result;
      // moveToFirst is false on an empty result, which leads to the null return below. When it is
      // true, only that first row is mapped and any further matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        // dbId is assigned to the public field directly, and getInt reads the key as an int.
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.setDid(_cursor.getInt(_cursorIndexOfId));
        _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmpGroupIds;
        _tmpGroupIds = _cursor.getString(_cursorIndexOfGroupIds);
        // The stored text, or null for a NULL column, is passed to the integer-list converter, and
        // its result becomes groupIds. The same converter decodes roomId, sceneId, timerId and
        // scheduleId below.
        _result.setGroupIds(__intListConvert.gettingListFromString(_tmpGroupIds));
        final String _tmpGroupIndexBeans;
        _tmpGroupIndexBeans = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _result.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmpGroupIndexBeans));
        final String _tmpRoomIds;
        _tmpRoomIds = _cursor.getString(_cursorIndexOfRoomId);
        _result.setRoomIds(__intListConvert.gettingListFromString(_tmpRoomIds));
        final String _tmpRoomItemStates;
        _tmpRoomItemStates = _cursor.getString(_cursorIndexOfRoomItemStates);
        _result.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmpRoomItemStates));
        final String _tmpSceneIds;
        _tmpSceneIds = _cursor.getString(_cursorIndexOfSceneId);
        _result.setSceneId(__intListConvert.gettingListFromString(_tmpSceneIds));
        final String _tmpSceneItemStates;
        _tmpSceneItemStates = _cursor.getString(_cursorIndexOfSceneItemStates);
        _result.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmpSceneItemStates));
        _result.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmpTimerId;
        _tmpTimerId = _cursor.getString(_cursorIndexOfTimerId);
        _result.setTimerId(__intListConvert.gettingListFromString(_tmpTimerId));
        final String _tmpTimerItems;
        _tmpTimerItems = _cursor.getString(_cursorIndexOfTimerItems);
        _result.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmpTimerItems));
        final String _tmpScheduleId;
        _tmpScheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        _result.setScheduleId(__intListConvert.gettingListFromString(_tmpScheduleId));
        final String _tmpScheduleItems;
        _tmpScheduleItems = _cursor.getString(_cursorIndexOfScheduleItems);
        _result.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmpScheduleItems));
        _result.setHardwareId(_cursor.getInt(_cursorIndexOfHardwareId));
        _result.setHardwareName(_cursor.getString(_cursorIndexOfHardwareName));
        _result.setHardwareAppearance(_cursor.getInt(_cursorIndexOfHardwareAppearance));
        _result.setUuidHash(_cursor.getInt(_cursorIndexOfUuidHash));
        _result.setUuidMsg(_cursor.getString(_cursorIndexOfUuidMsg));
        _result.setMac(_cursor.getString(_cursorIndexOfMac));
        _result.setNetworkId(_cursor.getInt(_cursorIndexOfNetworkId));
        // getBlob returns the stored bytes for dmKey, or null if the column is NULL. The array
        // goes to setDmKey unchanged.
        _result.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAssociated);
        // Stored 1 or 0 becomes true or false; any non-zero value reads as true.
        _result.setAssociated(_tmp != 0);
        _result.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _result.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _result.setRed(_cursor.getInt(_cursorIndexOfRed));
        _result.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _result.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _result.setPower(_cursor.getInt(_cursorIndexOfPower));
        _result.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        _result.setNormalDelayEnable(_cursor.getInt(_cursorIndexOfNormalDelayEnable));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
        _result.setPowerpointLeftLockOnOff(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
        _result.setPowerpointLeftPowerOnOff(_tmp_2 != 0);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
        _result.setPowerpointRightLockOnOff(_tmp_3 != 0);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
        _result.setPowerpointRightPowerOnOff(_tmp_4 != 0);
        _result.setPowerpointLeftDelayTime(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime));
        _result.setPowerpointLeftDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable));
        _result.setPowerpointRightDelayTime(_cursor.getInt(_cursorIndexOfPowerpointRightDelayTime));
        _result.setPowerpointRightDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable));
        _result.setPowerpointRightName(_cursor.getString(_cursorIndexOfPowerpointRightName));
        _result.setPowerpointLeftName(_cursor.getString(_cursorIndexOfPowerpointLeftName));
        _result.setDryType(_cursor.getInt(_cursorIndexOfDryType));
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsConfig);
        _result.setConfig(_tmp_5 != 0);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHorizontal);
        _result.setHorizontal(_tmp_6 != 0);
        final String _tmpMulBindMsg;
        _tmpMulBindMsg = _cursor.getString(_cursorIndexOfMulBindMsg);
        _result.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmpMulBindMsg));
        // The public field is assigned directly, so any logic in a setter for
        // checkBatteryBalanceDate is skipped.
        _result.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        // getShort followed by a byte cast keeps only the low eight bits. A stored 300 reads as
        // 44, while values written from a byte, such as -56, come back unchanged.
        _result.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _result.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        _result.setConnectState((byte) _cursor.getShort(_cursorIndexOfConnectState));
        final String _tmpPanguSubDevices;
        _tmpPanguSubDevices = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _result.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmpPanguSubDevices));
        _result.setBearer(_cursor.getInt(_cursorIndexOfBearer));
        final String _tmpIComParameterBean;
        _tmpIComParameterBean = _cursor.getString(_cursorIndexOfIComParameterBean);
        _result.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmpIComParameterBean));
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfFanSwitch);
        _result.setFanSwitch(_tmp_7 != 0);
        _result.setFanLastSwitch(_cursor.getInt(_cursorIndexOfFanLastSwitch));
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfLampSwitch);
        _result.setLampSwitch(_tmp_8 != 0);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfLampIsEnabled);
        _result.setLampIsEnabled(_tmp_9 != 0);
        _result.setFanIsFristSet(_cursor.getInt(_cursorIndexOfFanIsFristSet));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _result.setWaringToRemote(_tmp_10 != 0);
        _result.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
        _result.setPowerLimitEnable(_cursor.getInt(_cursorIndexOfPowerLimitEnable));
        _result.setPowerLimitValue(_cursor.getInt(_cursorIndexOfPowerLimitValue));
        final String _tmpPowerLimitExceptionBeans;
        _tmpPowerLimitExceptionBeans = _cursor.getString(_cursorIndexOfPowerLimitExceptionBeans);
        _result.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmpPowerLimitExceptionBeans));
        _result.setCurrentTemperature(_cursor.getInt(_cursorIndexOfCurrentTemperature));
        _result.setTargetTemperature(_cursor.getInt(_cursorIndexOfTargetTemperature));
        _result.setMode(_cursor.getInt(_cursorIndexOfMode));
        _result.setActiveButtonIdx(_cursor.getInt(_cursorIndexOfActiveButtonIdx));
        _result.setBackLightColorId(_cursor.getInt(_cursorIndexOfBackLightColorId));
        _result.setBackLightBrightness(_cursor.getInt(_cursorIndexOfBackLightBrightness));
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfBackLightEnabled);
        _result.setBackLightEnabled(_tmp_11 != 0);
        _result.setBackLightTimeout(_cursor.getInt(_cursorIndexOfBackLightTimeout));
        _result.setBeep(_cursor.getInt(_cursorIndexOfBeep));
        _result.setLeftBackLight(_cursor.getInt(_cursorIndexOfLeftBackLight));
        _result.setRightBackLight(_cursor.getInt(_cursorIndexOfRightBackLight));
        final String _tmpInput6SettingBean;
        _tmpInput6SettingBean = _cursor.getString(_cursorIndexOfInput6SettingBean);
        _result.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmpInput6SettingBean));
        _result.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
        _result.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfHaveMcu);
        _result.isHaveMcu = _tmp_12 != 0;
        _result.setTemperatureLockNamePosition(_cursor.getInt(_cursorIndexOfTemperatureLockNamePosition));
        _result.setTemperatureFanCoil(_cursor.getInt(_cursorIndexOfTemperatureFanCoil));
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsDaliBindScene);
        _result.setDaliBindScene(_tmp_13 != 0);
        final String _tmpPanelModeData;
        _tmpPanelModeData = _cursor.getString(_cursorIndexOfPanelModeData);
        // panelModeData is assigned to the public field, so gettingListFromString's result,
        // including null, is kept as it is.
        _result.panelModeData = __panelModeDataConvert.gettingListFromString(_tmpPanelModeData);
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsDirection);
        _result.setDirection(_tmp_14 != 0);
        final String _tmpMultiviewSettingBean;
        _tmpMultiviewSettingBean = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _result.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmpMultiviewSettingBean));
      } else {
        // No matching row gives a null result rather than an exception. Callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released. Both happen even if a converter
      // throws partway through the mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceEntity getByHardwareId(final int hardwareId) {
    // Filters on hardwareId alone, with no uid or meshPwd condition, so a match may belong to any
    // uid and meshPwd. When several rows share the id, an undefined one of them is returned.
    final String _sql = "select * from device where hardwareId=?";
    // One argument slot, filled at index 1 with the hardwareId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hardwareId);
    // Checked after binding and before the cursor is opened, as in the other blocking reads.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIndexBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
      final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfRoomItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
      final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
      final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
      final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
      final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
      final int _cursorIndexOfAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
      final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
      final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
      final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
      final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
      final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
      final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
      final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
      final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
      final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
      final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
      final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
      final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
      final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
      final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
      final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
      final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
      final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
      final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
      final int _cursorIndexOfIsConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
      final int _cursorIndexOfIsHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
      final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
      final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
      final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
      final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
      final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
      final int _cursorIndexOfPanguSubDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfIComParameterBean = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
      final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
      final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
      final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
      final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
      final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
      final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
      final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
      final int _cursorIndexOfPowerLimitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
      final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
      final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
      final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
      final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
      final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
      final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
      final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
      final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
      final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
      final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
      final int _cursorIndexOfIsHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
      final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
      final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
      final int _cursorIndexOfIsDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
      final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
      final int _cursorIndexOfIsDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
      final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
      final DeviceEntity _result;
      // moveToFirst picks the first matching row or reports an empty result, which leads to null
      // below.
      if(_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpDid;
        // Each value is first copied into a final local and then set. The result is the same as
        // the direct setter calls in getById.
        _tmpDid = _cursor.getInt(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _result.setMeshPwd(_tmpMeshPwd);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpGroupIds;
        _tmpGroupIds = _cursor.getString(_cursorIndexOfGroupIds);
        _result.setGroupIds(__intListConvert.gettingListFromString(_tmpGroupIds));
        final String _tmpGroupIndexBeans;
        _tmpGroupIndexBeans = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _result.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmpGroupIndexBeans));
        final String _tmpRoomIds;
        _tmpRoomIds = _cursor.getString(_cursorIndexOfRoomIds);
        _result.setRoomIds(__intListConvert.gettingListFromString(_tmpRoomIds));
        final String _tmpRoomItemStates;
        _tmpRoomItemStates = _cursor.getString(_cursorIndexOfRoomItemStates);
        _result.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmpRoomItemStates));
        final String _tmpSceneId;
        _tmpSceneId = _cursor.getString(_cursorIndexOfSceneId);
        _result.setSceneId(__intListConvert.gettingListFromString(_tmpSceneId));
        final String _tmpSceneItemStates;
        _tmpSceneItemStates = _cursor.getString(_cursorIndexOfSceneItemStates);
        _result.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmpSceneItemStates));
        final String _tmpSceneMsg;
        _tmpSceneMsg = _cursor.getString(_cursorIndexOfSceneMsg);
        _result.setSceneMsg(_tmpSceneMsg);
        final String _tmpTimerId;
        _tmpTimerId = _cursor.getString(_cursorIndexOfTimerId);
        _result.setTimerId(__intListConvert.gettingListFromString(_tmpTimerId));
        final String _tmpTimerItems;
        _tmpTimerItems = _cursor.getString(_cursorIndexOfTimerItems);
        _result.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmpTimerItems));
        final String _tmpScheduleId;
        _tmpScheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        _result.setScheduleId(__intListConvert.gettingListFromString(_tmpScheduleId));
        final String _tmpScheduleItems;
        _tmpScheduleItems = _cursor.getString(_cursorIndexOfScheduleItems);
        _result.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmpScheduleItems));
        final int _tmpHardwareId;
        _tmpHardwareId = _cursor.getInt(_cursorIndexOfHardwareId);
        _result.setHardwareId(_tmpHardwareId);
        final String _tmpHardwareName;
        _tmpHardwareName = _cursor.getString(_cursorIndexOfHardwareName);
        _result.setHardwareName(_tmpHardwareName);
        final int _tmpHardwareAppearance;
        _tmpHardwareAppearance = _cursor.getInt(_cursorIndexOfHardwareAppearance);
        _result.setHardwareAppearance(_tmpHardwareAppearance);
        final int _tmpUuidHash;
        _tmpUuidHash = _cursor.getInt(_cursorIndexOfUuidHash);
        _result.setUuidHash(_tmpUuidHash);
        final String _tmpUuidMsg;
        _tmpUuidMsg = _cursor.getString(_cursorIndexOfUuidMsg);
        _result.setUuidMsg(_tmpUuidMsg);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _result.setMac(_tmpMac);
        final int _tmpNetworkId;
        _tmpNetworkId = _cursor.getInt(_cursorIndexOfNetworkId);
        _result.setNetworkId(_tmpNetworkId);
        final byte[] _tmpDmKey;
        // dmKey keeps the raw stored bytes, or null, exactly as they were stored.
        _tmpDmKey = _cursor.getBlob(_cursorIndexOfDmKey);
        _result.setDmKey(_tmpDmKey);
        final boolean _tmpAssociated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAssociated);
        // The stored integer becomes a boolean through a non-zero test before setAssociated
        // receives it.
        _tmpAssociated = _tmp != 0;
        _result.setAssociated(_tmpAssociated);
        final int _tmpColorTemperature;
        _tmpColorTemperature = _cursor.getInt(_cursorIndexOfColorTemperature);
        _result.setColorTemperature(_tmpColorTemperature);
        final int _tmpSupports;
        _tmpSupports = _cursor.getInt(_cursorIndexOfSupports);
        _result.setSupports(_tmpSupports);
        final int _tmpRed;
        _tmpRed = _cursor.getInt(_cursorIndexOfRed);
        _result.setRed(_tmpRed);
        final int _tmpBlue;
        _tmpBlue = _cursor.getInt(_cursorIndexOfBlue);
        _result.setBlue(_tmpBlue);
        final int _tmpGreen;
        _tmpGreen = _cursor.getInt(_cursorIndexOfGreen);
        _result.setGreen(_tmpGreen);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _result.setLevel(_tmpLevel);
        final int _tmpPower;
        _tmpPower = _cursor.getInt(_cursorIndexOfPower);
        _result.setPower(_tmpPower);
        final int _tmpNormalDelayTime;
        _tmpNormalDelayTime = _cursor.getInt(_cursorIndexOfNormalDelayTime);
        _result.setNormalDelayTime(_tmpNormalDelayTime);
        final int _tmpNormalDelayEnable;
        _tmpNormalDelayEnable = _cursor.getInt(_cursorIndexOfNormalDelayEnable);
        _result.setNormalDelayEnable(_tmpNormalDelayEnable);
        final boolean _tmpPowerpointLeftLockOnOff;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
        _tmpPowerpointLeftLockOnOff = _tmp_1 != 0;
        _result.setPowerpointLeftLockOnOff(_tmpPowerpointLeftLockOnOff);
        final boolean _tmpPowerpointLeftPowerOnOff;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
        _tmpPowerpointLeftPowerOnOff = _tmp_2 != 0;
        _result.setPowerpointLeftPowerOnOff(_tmpPowerpointLeftPowerOnOff);
        final boolean _tmpPowerpointRightLockOnOff;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
        _tmpPowerpointRightLockOnOff = _tmp_3 != 0;
        _result.setPowerpointRightLockOnOff(_tmpPowerpointRightLockOnOff);
        final boolean _tmpPowerpointRightPowerOnOff;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
        _tmpPowerpointRightPowerOnOff = _tmp_4 != 0;
        _result.setPowerpointRightPowerOnOff(_tmpPowerpointRightPowerOnOff);
        final int _tmpPowerpointLeftDelayTime;
        _tmpPowerpointLeftDelayTime = _cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime);
        _result.setPowerpointLeftDelayTime(_tmpPowerpointLeftDelayTime);
        final int _tmpPowerpointLeftDelayEnable;
        _tmpPowerpointLeftDelayEnable = _cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable);
        _result.setPowerpointLeftDelayEnable(_tmpPowerpointLeftDelayEnable);
        final int _tmpPowerpointRightDelayTime;
        _tmpPowerpointRightDelayTime = _cursor.getInt(_cursorIndexOfPowerpointRightDelayTime);
        _result.setPowerpointRightDelayTime(_tmpPowerpointRightDelayTime);
        final int _tmpPowerpointRightDelayEnable;
        _tmpPowerpointRightDelayEnable = _cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable);
        _result.setPowerpointRightDelayEnable(_tmpPowerpointRightDelayEnable);
        final String _tmpPowerpointRightName;
        _tmpPowerpointRightName = _cursor.getString(_cursorIndexOfPowerpointRightName);
        _result.setPowerpointRightName(_tmpPowerpointRightName);
        final String _tmpPowerpointLeftName;
        _tmpPowerpointLeftName = _cursor.getString(_cursorIndexOfPowerpointLeftName);
        _result.setPowerpointLeftName(_tmpPowerpointLeftName);
        final int _tmpDryType;
        _tmpDryType = _cursor.getInt(_cursorIndexOfDryType);
        _result.setDryType(_tmpDryType);
        final boolean _tmpIsConfig;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsConfig);
        _tmpIsConfig = _tmp_5 != 0;
        _result.setConfig(_tmpIsConfig);
        final boolean _tmpIsHorizontal;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHorizontal);
        _tmpIsHorizontal = _tmp_6 != 0;
        _result.setHorizontal(_tmpIsHorizontal);
        final String _tmpMulBindMsg;
        _tmpMulBindMsg = _cursor.getString(_cursorIndexOfMulBindMsg);
        _result.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmpMulBindMsg));
        _result.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        // The byte casts on getShort restore the byte-typed fields. Only the low eight bits of
        // each stored value are kept.
        _result.batteryBalanceH = (byte)_cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _result.batteryBalanceL = (byte)_cursor.getShort(_cursorIndexOfBatteryBalanceL);
        final byte _tmpConnectState;
        _tmpConnectState = (byte)_cursor.getShort(_cursorIndexOfConnectState);
        _result.setConnectState(_tmpConnectState);
        final String _tmpPanguSubDevices;
        _tmpPanguSubDevices = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _result.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmpPanguSubDevices));
        final int _tmpBearer;
        _tmpBearer = _cursor.getInt(_cursorIndexOfBearer);
        _result.setBearer(_tmpBearer);
        final String _tmpIComParameterBean;
        _tmpIComParameterBean = _cursor.getString(_cursorIndexOfIComParameterBean);
        _result.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmpIComParameterBean));
        final boolean _tmpFanSwitch;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfFanSwitch);
        _tmpFanSwitch = _tmp_7 != 0;
        _result.setFanSwitch(_tmpFanSwitch);
        final int _tmpFanLastSwitch;
        _tmpFanLastSwitch = _cursor.getInt(_cursorIndexOfFanLastSwitch);
        _result.setFanLastSwitch(_tmpFanLastSwitch);
        final boolean _tmpLampSwitch;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfLampSwitch);
        _tmpLampSwitch = _tmp_8 != 0;
        _result.setLampSwitch(_tmpLampSwitch);
        final boolean _tmpLampIsEnabled;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfLampIsEnabled);
        _tmpLampIsEnabled = _tmp_9 != 0;
        _result.setLampIsEnabled(_tmpLampIsEnabled);
        final int _tmpFanIsFristSet;
        _tmpFanIsFristSet = _cursor.getInt(_cursorIndexOfFanIsFristSet);
        _result.setFanIsFristSet(_tmpFanIsFristSet);
        final boolean _tmpIsWaringToRemote;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _tmpIsWaringToRemote = _tmp_10 != 0;
        _result.setWaringToRemote(_tmpIsWaringToRemote);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _result.setSpeed(_tmpSpeed);
        final int _tmpPowerLimitEnable;
        _tmpPowerLimitEnable = _cursor.getInt(_cursorIndexOfPowerLimitEnable);
        _result.setPowerLimitEnable(_tmpPowerLimitEnable);
        final int _tmpPowerLimitValue;
        _tmpPowerLimitValue = _cursor.getInt(_cursorIndexOfPowerLimitValue);
        _result.setPowerLimitValue(_tmpPowerLimitValue);
        final String _tmpPowerLimitLogs;
        _tmpPowerLimitLogs = _cursor.getString(_cursorIndexOfPowerLimitLogs);
        // The column read is powerLimitLogs, and its decoded value is stored as
        // powerLimitExceptionBeans.
        _result.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmpPowerLimitLogs));
        final int _tmpCurrentTemperature;
        _tmpCurrentTemperature = _cursor.getInt(_cursorIndexOfCurrentTemperature);
        _result.setCurrentTemperature(_tmpCurrentTemperature);
        final int _tmpTargetTemperature;
        _tmpTargetTemperature = _cursor.getInt(_cursorIndexOfTargetTemperature);
        _result.setTargetTemperature(_tmpTargetTemperature);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _result.setMode(_tmpMode);
        final int _tmpActiveButtonIdx;
        _tmpActiveButtonIdx = _cursor.getInt(_cursorIndexOfActiveButtonIdx);
        _result.setActiveButtonIdx(_tmpActiveButtonIdx);
        final int _tmpBackLightColorId;
        _tmpBackLightColorId = _cursor.getInt(_cursorIndexOfBackLightColorId);
        _result.setBackLightColorId(_tmpBackLightColorId);
        final int _tmpBackLightBrightness;
        _tmpBackLightBrightness = _cursor.getInt(_cursorIndexOfBackLightBrightness);
        _result.setBackLightBrightness(_tmpBackLightBrightness);
        final boolean _tmpBackLightEnabled;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfBackLightEnabled);
        _tmpBackLightEnabled = _tmp_11 != 0;
        _result.setBackLightEnabled(_tmpBackLightEnabled);
        final int _tmpBackLightTimeout;
        _tmpBackLightTimeout = _cursor.getInt(_cursorIndexOfBackLightTimeout);
        _result.setBackLightTimeout(_tmpBackLightTimeout);
        final int _tmpBeep;
        _tmpBeep = _cursor.getInt(_cursorIndexOfBeep);
        _result.setBeep(_tmpBeep);
        final int _tmpLeftBackLight;
        _tmpLeftBackLight = _cursor.getInt(_cursorIndexOfLeftBackLight);
        _result.setLeftBackLight(_tmpLeftBackLight);
        final int _tmpRightBackLight;
        _tmpRightBackLight = _cursor.getInt(_cursorIndexOfRightBackLight);
        _result.setRightBackLight(_tmpRightBackLight);
        final String _tmpInput6SettingBean;
        _tmpInput6SettingBean = _cursor.getString(_cursorIndexOfInput6SettingBean);
        _result.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmpInput6SettingBean));
        _result.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
        _result.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
        final boolean _tmpIsHaveMcu;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsHaveMcu);
        _tmpIsHaveMcu = _tmp_12 != 0;
        _result.isHaveMcu = _tmpIsHaveMcu;
        final int _tmpTemperatureLockNamePosition;
        _tmpTemperatureLockNamePosition = _cursor.getInt(_cursorIndexOfTemperatureLockNamePosition);
        _result.setTemperatureLockNamePosition(_tmpTemperatureLockNamePosition);
        final int _tmpTemperatureFanCoil;
        _tmpTemperatureFanCoil = _cursor.getInt(_cursorIndexOfTemperatureFanCoil);
        _result.setTemperatureFanCoil(_tmpTemperatureFanCoil);
        final boolean _tmpIsDaliBindScene;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsDaliBindScene);
        _tmpIsDaliBindScene = _tmp_13 != 0;
        _result.setDaliBindScene(_tmpIsDaliBindScene);
        final String _tmpPanelModeData;
        _tmpPanelModeData = _cursor.getString(_cursorIndexOfPanelModeData);
        _result.panelModeData = __panelModeDataConvert.gettingListFromString(_tmpPanelModeData);
        final boolean _tmpIsDirection;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsDirection);
        _tmpIsDirection = _tmp_14 != 0;
        _result.setDirection(_tmpIsDirection);
        final String _tmpMultiviewSettingBean;
        _tmpMultiviewSettingBean = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _result.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmpMultiviewSettingBean));
      } else {
        // An unknown hardwareId gives null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first and then the pooled query is released. The entity already holds
      // copies of every value, so it does not depend on the closed cursor.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceEntity> getDeviceByMac(final String mac, final int uid, final String meshPwd) {
    // Matches on the exact mac text together with uid and meshPwd. Unlike the single-row readers,
    // every matching row is returned.
    final String _sql = "select * from device where mac=? and uid=? and meshPwd=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null mac is bound as NULL, and mac=NULL matches nothing, so the result is then an empty
    // list. A null meshPwd at index 3 has the same effect.
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    // The blocking check runs once, before the query. The loop below then runs entirely on the
    // caller's thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIndexBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
      final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfRoomItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
      final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
      final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
      final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
      final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
      final int _cursorIndexOfIsAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
      final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
      final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
      final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
      final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
      final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
      final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
      final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
      final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
      final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
      final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
      final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
      final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
      final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
      final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
      final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
      final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
      final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
      final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
      final int _cursorIndexOfIsConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
      final int _cursorIndexOfIsHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
      final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
      final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
      final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
      final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
      final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
      final int _cursorIndexOfPanguSubDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfIComParameterBean = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
      final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
      final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
      final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
      final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
      final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
      final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
      final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
      // The index variable is named after the entity property, but the column looked up is
      // powerLimitLogs.
      final int _cursorIndexOfPowerLimitExceptionBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
      final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
      final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
      final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
      final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
      final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
      final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
      final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
      final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
      final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
      final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
      final int _cursorIndexOfIsHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
      final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
      final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
      final int _cursorIndexOfDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
      final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
      final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
      // getCount sizes the list up front for every row the cursor holds, so adding items never
      // grows the list.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so an empty result skips the loop and returns the
      // empty list.
      while (_cursor.moveToNext()) {
        final DeviceEntity _item;
        _item = new DeviceEntity();
        // A new entity is built for each row, so no object is shared between list elements.
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setDid(_cursor.getInt(_cursorIndexOfDid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        _item.setGroupIds(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _item.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRoomIds);
        _item.setRoomIds(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRoomItemStates);
        _item.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfSceneId);
        _item.setSceneId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _item.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_5));
        _item.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTimerId);
        _item.setTimerId(__intListConvert.gettingListFromString(_tmp_6));
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTimerItems);
        _item.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfScheduleItems);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_9));
        _item.setHardwareId(_cursor.getInt(_cursorIndexOfHardwareId));
        _item.setHardwareName(_cursor.getString(_cursorIndexOfHardwareName));
        _item.setHardwareAppearance(_cursor.getInt(_cursorIndexOfHardwareAppearance));
        _item.setUuidHash(_cursor.getInt(_cursorIndexOfUuidHash));
        _item.setUuidMsg(_cursor.getString(_cursorIndexOfUuidMsg));
        _item.setMac(_cursor.getString(_cursorIndexOfMac));
        _item.setNetworkId(_cursor.getInt(_cursorIndexOfNetworkId));
        _item.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
        _item.setAssociated(_tmp_10 != 0);
        _item.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _item.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _item.setRed(_cursor.getInt(_cursorIndexOfRed));
        _item.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _item.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setPower(_cursor.getInt(_cursorIndexOfPower));
        _item.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        _item.setNormalDelayEnable(_cursor.getInt(_cursorIndexOfNormalDelayEnable));
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
        _item.setPowerpointLeftLockOnOff(_tmp_11 != 0);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
        _item.setPowerpointLeftPowerOnOff(_tmp_12 != 0);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
        _item.setPowerpointRightLockOnOff(_tmp_13 != 0);
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
        _item.setPowerpointRightPowerOnOff(_tmp_14 != 0);
        _item.setPowerpointLeftDelayTime(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime));
        _item.setPowerpointLeftDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable));
        _item.setPowerpointRightDelayTime(_cursor.getInt(_cursorIndexOfPowerpointRightDelayTime));
        _item.setPowerpointRightDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable));
        _item.setPowerpointRightName(_cursor.getString(_cursorIndexOfPowerpointRightName));
        _item.setPowerpointLeftName(_cursor.getString(_cursorIndexOfPowerpointLeftName));
        _item.setDryType(_cursor.getInt(_cursorIndexOfDryType));
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfIsConfig);
        _item.setConfig(_tmp_15 != 0);
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsHorizontal);
        _item.setHorizontal(_tmp_16 != 0);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfMulBindMsg);
        _item.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmp_17));
        _item.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        _item.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _item.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        _item.setConnectState((byte) _cursor.getShort(_cursorIndexOfConnectState));
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _item.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_18));
        _item.setBearer(_cursor.getInt(_cursorIndexOfBearer));
        final String _tmp_19;
        _tmp_19 = _cursor.getString(_cursorIndexOfIComParameterBean);
        _item.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmp_19));
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfFanSwitch);
        _item.setFanSwitch(_tmp_20 != 0);
        _item.setFanLastSwitch(_cursor.getInt(_cursorIndexOfFanLastSwitch));
        final int _tmp_21;
        _tmp_21 = _cursor.getInt(_cursorIndexOfLampSwitch);
        _item.setLampSwitch(_tmp_21 != 0);
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfLampIsEnabled);
        _item.setLampIsEnabled(_tmp_22 != 0);
        _item.setFanIsFristSet(_cursor.getInt(_cursorIndexOfFanIsFristSet));
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _item.setWaringToRemote(_tmp_23 != 0);
        _item.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
        _item.setPowerLimitEnable(_cursor.getInt(_cursorIndexOfPowerLimitEnable));
        _item.setPowerLimitValue(_cursor.getInt(_cursorIndexOfPowerLimitValue));
        final String _tmp_24;
        _tmp_24 = _cursor.getString(_cursorIndexOfPowerLimitExceptionBeans);
        _item.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmp_24));
        _item.setCurrentTemperature(_cursor.getInt(_cursorIndexOfCurrentTemperature));
        _item.setTargetTemperature(_cursor.getInt(_cursorIndexOfTargetTemperature));
        _item.setMode(_cursor.getInt(_cursorIndexOfMode));
        _item.setActiveButtonIdx(_cursor.getInt(_cursorIndexOfActiveButtonIdx));
        _item.setBackLightColorId(_cursor.getInt(_cursorIndexOfBackLightColorId));
        _item.setBackLightBrightness(_cursor.getInt(_cursorIndexOfBackLightBrightness));
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfBackLightEnabled);
        _item.setBackLightEnabled(_tmp_25 != 0);
        _item.setBackLightTimeout(_cursor.getInt(_cursorIndexOfBackLightTimeout));
        _item.setBeep(_cursor.getInt(_cursorIndexOfBeep));
        _item.setLeftBackLight(_cursor.getInt(_cursorIndexOfLeftBackLight));
        _item.setRightBackLight(_cursor.getInt(_cursorIndexOfRightBackLight));
        final String _tmp_26;
        _tmp_26 = _cursor.getString(_cursorIndexOfInput6SettingBean);
        _item.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmp_26));
        _item.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
        _item.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfIsHaveMcu);
        _item.isHaveMcu = _tmp_27 != 0;
        _item.setTemperatureLockNamePosition(_cursor.getInt(_cursorIndexOfTemperatureLockNamePosition));
        _item.setTemperatureFanCoil(_cursor.getInt(_cursorIndexOfTemperatureFanCoil));
        final int _tmp_28;
        _tmp_28 = _cursor.getInt(_cursorIndexOfDaliBindScene);
        _item.setDaliBindScene(_tmp_28 != 0);
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfPanelModeData);
        _item.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_29);
        final int _tmp_30;
        _tmp_30 = _cursor.getInt(_cursorIndexOfDirection);
        _item.setDirection(_tmp_30 != 0);
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _item.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_31));
        // Each entity is appended in cursor order. Without ORDER BY, that order is whatever SQLite
        // returns.
        _result.add(_item);
      }
      // The list is never null; no matching rows gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads a single device row by its dbId and maps every column onto a DeviceEntity;
  // returns null when no row matches.
  @Override
  public DeviceEntity getByDbId(int dbId) {
    // dbId is the key the delete and update statements match on, so this finds at most the one row
    // with that key.
    final String _sql = "select * from device where dbId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is bound as a long at index 1.
    _statement.bindLong(_argIndex, dbId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIndexBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
      final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfRoomItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
      final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
      final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
      final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
      final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
      final int _cursorIndexOfIsAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
      final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
      final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
      final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
      final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
      final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
      final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
      final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
      final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
      final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
      final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
      final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
      final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
      final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
      final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
      final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
      final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
      final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
      final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
      final int _cursorIndexOfIsConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
      final int _cursorIndexOfIsHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
      final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
      final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
      final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
      final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
      final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
      // The local name spells Subdevices in lower case, but the column name is panguSubDevices,
      // and that string is what the lookup uses.
      final int _cursorIndexOfPanguSubdevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      // The local is named _cursorIndexOfIComData, but it indexes the iComParameterBean column.
      final int _cursorIndexOfIComData = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
      final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
      final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
      final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
      final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
      final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
      final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
      final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
      final int _cursorIndexOfPowerLimitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
      final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
      final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
      final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
      final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
      final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
      final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
      final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
      final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
      final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
      final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
      final int _cursorIndexOfIsHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
      final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
      final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
      final int _cursorIndexOfIsDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
      final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
      final int _cursorIndexOfIsDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
      final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
      final DeviceEntity _result;
      // With dbId as the key, at most one row can match, so moveToFirst alone decides between an
      // entity and null.
      if (_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.setDid(_cursor.getInt(_cursorIndexOfDid));
        _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        _result.setGroupIds(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _result.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRoomIds);
        _result.setRoomIds(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRoomItemStates);
        _result.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfSceneId);
        _result.setSceneId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _result.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_5));
        _result.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTimerId);
        _result.setTimerId(__intListConvert.gettingListFromString(_tmp_6));
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTimerItems);
        _result.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfScheduleId);
        _result.setScheduleId(__intListConvert.gettingListFromString(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfScheduleItems);
        _result.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_9));
        _result.setHardwareId(_cursor.getInt(_cursorIndexOfHardwareId));
        _result.setHardwareName(_cursor.getString(_cursorIndexOfHardwareName));
        _result.setHardwareAppearance(_cursor.getInt(_cursorIndexOfHardwareAppearance));
        _result.setUuidHash(_cursor.getInt(_cursorIndexOfUuidHash));
        _result.setUuidMsg(_cursor.getString(_cursorIndexOfUuidMsg));
        _result.setMac(_cursor.getString(_cursorIndexOfMac));
        _result.setNetworkId(_cursor.getInt(_cursorIndexOfNetworkId));
        _result.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
        _result.setAssociated(_tmp_10 != 0);
        _result.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _result.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _result.setRed(_cursor.getInt(_cursorIndexOfRed));
        _result.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _result.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _result.setPower(_cursor.getInt(_cursorIndexOfPower));
        _result.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        _result.setNormalDelayEnable(_cursor.getInt(_cursorIndexOfNormalDelayEnable));
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
        _result.setPowerpointLeftLockOnOff(_tmp_11 != 0);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
        _result.setPowerpointLeftPowerOnOff(_tmp_12 != 0);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
        _result.setPowerpointRightLockOnOff(_tmp_13 != 0);
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
        _result.setPowerpointRightPowerOnOff(_tmp_14 != 0);
        _result.setPowerpointLeftDelayTime(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime));
        _result.setPowerpointLeftDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable));
        _result.setPowerpointRightDelayTime(_cursor.getInt(_cursorIndexOfPowerpointRightDelayTime));
        _result.setPowerpointRightDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable));
        _result.setPowerpointRightName(_cursor.getString(_cursorIndexOfPowerpointRightName));
        _result.setPowerpointLeftName(_cursor.getString(_cursorIndexOfPowerpointLeftName));
        _result.setDryType(_cursor.getInt(_cursorIndexOfDryType));
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfIsConfig);
        _result.setConfig(_tmp_15 != 0);
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsHorizontal);
        _result.setHorizontal(_tmp_16 != 0);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfMulBindMsg);
        _result.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmp_17));
        _result.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        final byte _tmp_18;
        // The byte cast keeps the low eight bits of the stored value. A value written from a byte
        // field reads back unchanged.
        _tmp_18 = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _result.batteryBalanceH = _tmp_18;
        final byte _tmp_19;
        _tmp_19 = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        _result.batteryBalanceL = _tmp_19;
        final byte _tmp_20;
        _tmp_20 = (byte) _cursor.getShort(_cursorIndexOfConnectState);
        _result.setConnectState(_tmp_20);
        final String _tmp_21;
        _tmp_21 = _cursor.getString(_cursorIndexOfPanguSubdevices);
        _result.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_21));
        _result.setBearer(_cursor.getInt(_cursorIndexOfBearer));
        final String _tmp_22;
        _tmp_22 = _cursor.getString(_cursorIndexOfIComData);
        _result.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmp_22));
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfFanSwitch);
        _result.setFanSwitch(_tmp_23 != 0);
        _result.setFanLastSwitch(_cursor.getInt(_cursorIndexOfFanLastSwitch));
        final int _tmp_24;
        _tmp_24 = _cursor.getInt(_cursorIndexOfLampSwitch);
        _result.setLampSwitch(_tmp_24 != 0);
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfLampIsEnabled);
        _result.setLampIsEnabled(_tmp_25 != 0);
        _result.setFanIsFristSet(_cursor.getInt(_cursorIndexOfFanIsFristSet));
        final int _tmp_26;
        _tmp_26 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _result.setWaringToRemote(_tmp_26 != 0);
        _result.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
        _result.setPowerLimitEnable(_cursor.getInt(_cursorIndexOfPowerLimitEnable));
        _result.setPowerLimitValue(_cursor.getInt(_cursorIndexOfPowerLimitValue));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfPowerLimitLogs);
        // The powerLimitLogs text becomes powerLimitExceptionBeans through its converter.
        _result.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmp_27));
        _result.setCurrentTemperature(_cursor.getInt(_cursorIndexOfCurrentTemperature));
        _result.setTargetTemperature(_cursor.getInt(_cursorIndexOfTargetTemperature));
        _result.setMode(_cursor.getInt(_cursorIndexOfMode));
        _result.setActiveButtonIdx(_cursor.getInt(_cursorIndexOfActiveButtonIdx));
        _result.setBackLightColorId(_cursor.getInt(_cursorIndexOfBackLightColorId));
        _result.setBackLightBrightness(_cursor.getInt(_cursorIndexOfBackLightBrightness));
        final int _tmp_28;
        _tmp_28 = _cursor.getInt(_cursorIndexOfBackLightEnabled);
        _result.setBackLightEnabled(_tmp_28 != 0);
        _result.setBackLightTimeout(_cursor.getInt(_cursorIndexOfBackLightTimeout));
        _result.setBeep(_cursor.getInt(_cursorIndexOfBeep));
        _result.setLeftBackLight(_cursor.getInt(_cursorIndexOfLeftBackLight));
        _result.setRightBackLight(_cursor.getInt(_cursorIndexOfRightBackLight));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfInput6SettingBean);
        _result.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmp_29));
        _result.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
        _result.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
        final int _tmp_30;
        _tmp_30 = _cursor.getInt(_cursorIndexOfIsHaveMcu);
        _result.isHaveMcu = _tmp_30 != 0;
        _result.setTemperatureLockNamePosition(_cursor.getInt(_cursorIndexOfTemperatureLockNamePosition));
        _result.setTemperatureFanCoil(_cursor.getInt(_cursorIndexOfTemperatureFanCoil));
        final int _tmp_31;
        _tmp_31 = _cursor.getInt(_cursorIndexOfIsDaliBindScene);
        _result.setDaliBindScene(_tmp_31 != 0);
        final String _tmp_32;
        _tmp_32 = _cursor.getString(_cursorIndexOfPanelModeData);
        _result.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_32);
        final int _tmp_33;
        _tmp_33 = _cursor.getInt(_cursorIndexOfIsDirection);
        _result.setDirection(_tmp_33 != 0);
        final String _tmp_34;
        _tmp_34 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _result.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_34));
      } else {
        // A dbId with no row, including 0 for an entity never inserted, gives null.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup order matches the other readers: close the cursor, then return the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceEntity> getAll(final int uid, final String meshPwd) {
    // Returns every device of one uid and meshPwd pair. A null meshPwd is bound as NULL and never
    // equals anything, so it returns an empty list.
    final String _sql = "select * from device where uid=? and meshPwd=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    // A null meshPwd is bound with bindNull; with SQL equality that yields no rows.
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIndexBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
      final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfRoomItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
      final int _cursorIndexOfSceneIds = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerIds = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
      final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
      final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
      final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
      final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      // The local name ends in NetworkID, but it holds the index of the networkId column and is
      // used only for setNetworkId.
      final int _cursorIndexOfNetworkID = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
      final int _cursorIndexOfAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
      final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
      final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
      final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
      final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
      final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
      final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
      final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
      final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
      final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
      final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
      final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
      final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
      final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
      final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
      final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
      final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
      final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
      final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
      final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
      final int _cursorIndexOfHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
      final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
      final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
      final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
      final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
      final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
      final int _cursorIndexOfPanguSubDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfIComParameterBean = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
      final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
      final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
      final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
      final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
      final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
      final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
      final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
      final int _cursorIndexOfPowerLimitExceptionBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
      final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
      final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
      final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
      final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
      final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
      final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
      final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
      final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
      final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
      final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
      final int _cursorIndexOfIsHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
      final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
      final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
      final int _cursorIndexOfIsDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
      final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
      final int _cursorIndexOfIsDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
      final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
      // The list is sized from the cursor's row count before the loop starts.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      // Walks every matching row once, appending one new entity per row.
      while(_cursor.moveToNext()) {
        final DeviceEntity _item;
        _item = new DeviceEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setDid(_cursor.getInt(_cursorIndexOfDid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        _item.setGroupIds(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _item.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRoomIds);
        _item.setRoomIds(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRoomItemStates);
        _item.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfSceneIds);
        _item.setSceneId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _item.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_5));
        _item.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTimerIds);
        _item.setTimerId(__intListConvert.gettingListFromString(_tmp_6));
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTimerItems);
        _item.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfScheduleIds);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfScheduleItems);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_9));
        _item.setHardwareId(_cursor.getInt(_cursorIndexOfHardwareId));
        _item.setHardwareName(_cursor.getString(_cursorIndexOfHardwareName));
        _item.setHardwareAppearance(_cursor.getInt(_cursorIndexOfHardwareAppearance));
        _item.setUuidHash(_cursor.getInt(_cursorIndexOfUuidHash));
        _item.setUuidMsg(_cursor.getString(_cursorIndexOfUuidMsg));
        _item.setMac(_cursor.getString(_cursorIndexOfMac));
        _item.setNetworkId(_cursor.getInt(_cursorIndexOfNetworkID));
        _item.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfAssociated);
        _item.setAssociated(_tmp_10 != 0);
        _item.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _item.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _item.setRed(_cursor.getInt(_cursorIndexOfRed));
        _item.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _item.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setPower(_cursor.getInt(_cursorIndexOfPower));
        _item.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        _item.setNormalDelayEnable(_cursor.getInt(_cursorIndexOfNormalDelayEnable));
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
        // The boolean is derived from the stored integer through a non-zero test, as in every
        // reader, just with an extra temporary.
        _tmp_11 = _tmp_12 != 0;
        _item.setPowerpointLeftLockOnOff(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
        _tmp_13 = _tmp_14 != 0;
        _item.setPowerpointLeftPowerOnOff(_tmp_13);
        final boolean _tmp_15;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
        _tmp_15 = _tmp_16 != 0;
        _item.setPowerpointRightLockOnOff(_tmp_15);
        final boolean _tmp_17;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
        _tmp_17 = _tmp_18 != 0;
        _item.setPowerpointRightPowerOnOff(_tmp_17);
        _item.setPowerpointLeftDelayTime(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime));
        _item.setPowerpointLeftDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable));
        _item.setPowerpointRightDelayTime(_cursor.getInt(_cursorIndexOfPowerpointRightDelayTime));
        _item.setPowerpointRightDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable));
        _item.setPowerpointRightName(_cursor.getString(_cursorIndexOfPowerpointRightName));
        _item.setPowerpointLeftName(_cursor.getString(_cursorIndexOfPowerpointLeftName));
        _item.setDryType(_cursor.getInt(_cursorIndexOfDryType));
        final boolean _tmp_19;
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfConfig);
        _tmp_19 = _tmp_20 != 0;
        _item.setConfig(_tmp_19);
        final boolean _tmp_21;
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfHorizontal);
        _tmp_21 = _tmp_22 != 0;
        _item.setHorizontal(_tmp_21);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfMulBindMsg);
        _item.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmp_23));
        _item.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        final byte _tmp_24;
        _tmp_24 = (byte) (_cursor.getShort(_cursorIndexOfBatteryBalanceH));
        _item.batteryBalanceH = _tmp_24;
        final byte _tmp_25;
        _tmp_25 = (byte) (_cursor.getShort(_cursorIndexOfBatteryBalanceL));
        _item.batteryBalanceL = _tmp_25;
        // connectState is restored through a byte cast on getShort, so only the low eight bits of
        // the stored value come back.
        _item.setConnectState((byte) (_cursor.getShort(_cursorIndexOfConnectState)));
        final String _tmp_26;
        _tmp_26 = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _item.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_26));
        _item.setBearer(_cursor.getInt(_cursorIndexOfBearer));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfIComParameterBean);
        _item.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmp_27));
        final boolean _tmp_28;
        final int _tmp_29;
        _tmp_29 = _cursor.getInt(_cursorIndexOfFanSwitch);
        _tmp_28 = _tmp_29 != 0;
        _item.setFanSwitch(_tmp_28);
        _item.setFanLastSwitch(_cursor.getInt(_cursorIndexOfFanLastSwitch));
        final boolean _tmp_30;
        final int _tmp_31;
        _tmp_31 = _cursor.getInt(_cursorIndexOfLampSwitch);
        _tmp_30 = _tmp_31 != 0;
        _item.setLampSwitch(_tmp_30);
        final boolean _tmp_32;
        final int _tmp_33;
        _tmp_33 = _cursor.getInt(_cursorIndexOfLampIsEnabled);
        _tmp_32 = _tmp_33 != 0;
        _item.setLampIsEnabled(_tmp_32);
        _item.setFanIsFristSet(_cursor.getInt(_cursorIndexOfFanIsFristSet));
        final boolean _tmp_34;
        final int _tmp_35;
        _tmp_35 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _tmp_34 = _tmp_35 != 0;
        _item.setWaringToRemote(_tmp_34);
        _item.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
        _item.setPowerLimitEnable(_cursor.getInt(_cursorIndexOfPowerLimitEnable));
        _item.setPowerLimitValue(_cursor.getInt(_cursorIndexOfPowerLimitValue));
        final String _tmp_36;
        _tmp_36 = _cursor.getString(_cursorIndexOfPowerLimitExceptionBeans);
        _item.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmp_36));
        _item.setCurrentTemperature(_cursor.getInt(_cursorIndexOfCurrentTemperature));
        _item.setTargetTemperature(_cursor.getInt(_cursorIndexOfTargetTemperature));
        _item.setMode(_cursor.getInt(_cursorIndexOfMode));
        _item.setActiveButtonIdx(_cursor.getInt(_cursorIndexOfActiveButtonIdx));
        _item.setBackLightColorId(_cursor.getInt(_cursorIndexOfBackLightColorId));
        _item.setBackLightBrightness(_cursor.getInt(_cursorIndexOfBackLightBrightness));
        final boolean _tmp_37;
        final int _tmp_38;
        _tmp_38 = _cursor.getInt(_cursorIndexOfBackLightEnabled);
        _tmp_37 = _tmp_38 != 0;
        _item.setBackLightEnabled(_tmp_37);
        _item.setBackLightTimeout(_cursor.getInt(_cursorIndexOfBackLightTimeout));
        _item.setBeep(_cursor.getInt(_cursorIndexOfBeep));
        _item.setLeftBackLight(_cursor.getInt(_cursorIndexOfLeftBackLight));
        _item.setRightBackLight(_cursor.getInt(_cursorIndexOfRightBackLight));
        final String _tmp_39;
        _tmp_39 = _cursor.getString(_cursorIndexOfInput6SettingBean);
        _item.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmp_39));
        _item.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
        _item.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
        final boolean _tmp_40;
        final int _tmp_41;
        _tmp_41 = _cursor.getInt(_cursorIndexOfIsHaveMcu);
        _tmp_40 = _tmp_41 != 0;
        _item.isHaveMcu = _tmp_40;
        _item.setTemperatureLockNamePosition(_cursor.getInt(_cursorIndexOfTemperatureLockNamePosition));
        _item.setTemperatureFanCoil(_cursor.getInt(_cursorIndexOfTemperatureFanCoil));
        final boolean _tmp_42;
        final int _tmp_43;
        _tmp_43 = _cursor.getInt(_cursorIndexOfIsDaliBindScene);
        _tmp_42 = _tmp_43 != 0;
        _item.setDaliBindScene(_tmp_42);
        final String _tmp_44;
        _tmp_44 = _cursor.getString(_cursorIndexOfPanelModeData);
        _item.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_44);
        final boolean _tmp_45;
        final int _tmp_46;
        _tmp_46 = _cursor.getInt(_cursorIndexOfIsDirection);
        _tmp_45 = _tmp_46 != 0;
        _item.setDirection(_tmp_45);
        final String _tmp_47;
        _tmp_47 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _item.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_47));
        _result.add(_item);
      }
      // An empty list comes back when no row matches. The call never returns null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceEntity> getAllByCurrentUid(final int uid) {
    // Filters by uid alone, so rows with any meshPwd, including NULL, are returned.
    final String _sql = "select * from device where uid=?";
    // One argument slot for the uid.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIndexBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
      final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfRoomItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
      final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
      final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
      final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
      final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
      final int _cursorIndexOfIsAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
      final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
      final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
      final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
      final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
      final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
      final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
      final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
      final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
      final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
      final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
      final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
      final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
      final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
      final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
      final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
      final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
      final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
      final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
      final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
      final int _cursorIndexOfHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
      final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
      final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
      final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
      final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
      final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
      final int _cursorIndexOfPanguSubDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfIComParameterBean = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
      final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
      final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
      final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
      final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
      final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
      final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
      final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
      final int _cursorIndexOfPowerLimitExceptionBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
      final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
      final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
      final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
      final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
      final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
      final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
      final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
      final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
      final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
      final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
      final int _cursorIndexOfIsHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
      final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
      final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
      final int _cursorIndexOfIsDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
      final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
      final int _cursorIndexOfIsDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
      final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
      // Preallocates the list to the number of rows the cursor holds.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceEntity _item;
        _item = new DeviceEntity();
        // The key goes into the public dbId field first. Callers can then pass these entities back
        // to update or delete, which match on that key.
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpDid;
        _tmpDid = _cursor.getInt(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpMeshPwd;
        _tmpMeshPwd = _cursor.getString(_cursorIndexOfMeshPwd);
        _item.setMeshPwd(_tmpMeshPwd);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        _item.setGroupIds(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _item.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRoomIds);
        // roomIds is decoded with the integer-list converter, the same one used for groupIds on
        // the line above.
        _item.setRoomIds(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRoomItemStates);
        _item.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfSceneId);
        _item.setSceneId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _item.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_5));
        final String _tmpSceneMsg;
        _tmpSceneMsg = _cursor.getString(_cursorIndexOfSceneMsg);
        _item.setSceneMsg(_tmpSceneMsg);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTimerId);
        _item.setTimerId(__intListConvert.gettingListFromString(_tmp_6));
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTimerItems);
        _item.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfScheduleItems);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_9));
        final int _tmpHardwareId;
        _tmpHardwareId = _cursor.getInt(_cursorIndexOfHardwareId);
        _item.setHardwareId(_tmpHardwareId);
        final String _tmpHardwareName;
        _tmpHardwareName = _cursor.getString(_cursorIndexOfHardwareName);
        _item.setHardwareName(_tmpHardwareName);
        final int _tmpHardwareAppearance;
        _tmpHardwareAppearance = _cursor.getInt(_cursorIndexOfHardwareAppearance);
        _item.setHardwareAppearance(_tmpHardwareAppearance);
        final int _tmpUuidHash;
        _tmpUuidHash = _cursor.getInt(_cursorIndexOfUuidHash);
        _item.setUuidHash(_tmpUuidHash);
        final String _tmpUuidMsg;
        _tmpUuidMsg = _cursor.getString(_cursorIndexOfUuidMsg);
        _item.setUuidMsg(_tmpUuidMsg);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final int _tmpNetworkId;
        _tmpNetworkId = _cursor.getInt(_cursorIndexOfNetworkId);
        _item.setNetworkId(_tmpNetworkId);
        final byte[] _tmpDmKey;
        _tmpDmKey = _cursor.getBlob(_cursorIndexOfDmKey);
        _item.setDmKey(_tmpDmKey);
        final boolean _tmpIsAssociated;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
        _tmpIsAssociated = _tmp_10 != 0;
        _item.setAssociated(_tmpIsAssociated);
        final int _tmpColorTemperature;
        _tmpColorTemperature = _cursor.getInt(_cursorIndexOfColorTemperature);
        _item.setColorTemperature(_tmpColorTemperature);
        final int _tmpSupports;
        _tmpSupports = _cursor.getInt(_cursorIndexOfSupports);
        _item.setSupports(_tmpSupports);
        final int _tmpRed;
        _tmpRed = _cursor.getInt(_cursorIndexOfRed);
        _item.setRed(_tmpRed);
        final int _tmpBlue;
        _tmpBlue = _cursor.getInt(_cursorIndexOfBlue);
        _item.setBlue(_tmpBlue);
        final int _tmpGreen;
        _tmpGreen = _cursor.getInt(_cursorIndexOfGreen);
        _item.setGreen(_tmpGreen);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        final int _tmpPower;
        _tmpPower = _cursor.getInt(_cursorIndexOfPower);
        _item.setPower(_tmpPower);
        final int _tmpNormalDelayTime;
        _tmpNormalDelayTime = _cursor.getInt(_cursorIndexOfNormalDelayTime);
        _item.setNormalDelayTime(_tmpNormalDelayTime);
        final int _tmpNormalDelayEnable;
        _tmpNormalDelayEnable = _cursor.getInt(_cursorIndexOfNormalDelayEnable);
        _item.setNormalDelayEnable(_tmpNormalDelayEnable);
        final boolean _tmpPowerpointLeftLockOnOff;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
        _tmpPowerpointLeftLockOnOff = _tmp_11 != 0;
        _item.setPowerpointLeftLockOnOff(_tmpPowerpointLeftLockOnOff);
        final boolean _tmpPowerpointLeftPowerOnOff;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
        _tmpPowerpointLeftPowerOnOff = _tmp_12 != 0;
        _item.setPowerpointLeftPowerOnOff(_tmpPowerpointLeftPowerOnOff);
        final boolean _tmpPowerpointRightLockOnOff;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
        _tmpPowerpointRightLockOnOff = _tmp_13 != 0;
        _item.setPowerpointRightLockOnOff(_tmpPowerpointRightLockOnOff);
        final boolean _tmpPowerpointRightPowerOnOff;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
        _tmpPowerpointRightPowerOnOff = _tmp_14 != 0;
        _item.setPowerpointRightPowerOnOff(_tmpPowerpointRightPowerOnOff);
        final int _tmpPowerpointLeftDelayTime;
        _tmpPowerpointLeftDelayTime = _cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime);
        _item.setPowerpointLeftDelayTime(_tmpPowerpointLeftDelayTime);
        final int _tmpPowerpointLeftDelayEnable;
        _tmpPowerpointLeftDelayEnable = _cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable);
        _item.setPowerpointLeftDelayEnable(_tmpPowerpointLeftDelayEnable);
        final int _tmpPowerpointRightDelayTime;
        _tmpPowerpointRightDelayTime = _cursor.getInt(_cursorIndexOfPowerpointRightDelayTime);
        _item.setPowerpointRightDelayTime(_tmpPowerpointRightDelayTime);
        final int _tmpPowerpointRightDelayEnable;
        _tmpPowerpointRightDelayEnable = _cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable);
        _item.setPowerpointRightDelayEnable(_tmpPowerpointRightDelayEnable);
        final String _tmpPowerpointRightName;
        _tmpPowerpointRightName = _cursor.getString(_cursorIndexOfPowerpointRightName);
        _item.setPowerpointRightName(_tmpPowerpointRightName);
        final String _tmpPowerpointLeftName;
        _tmpPowerpointLeftName = _cursor.getString(_cursorIndexOfPowerpointLeftName);
        _item.setPowerpointLeftName(_tmpPowerpointLeftName);
        final int _tmpDryType;
        _tmpDryType = _cursor.getInt(_cursorIndexOfDryType);
        _item.setDryType(_tmpDryType);
        final boolean _tmpConfig;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfConfig);
        _tmpConfig = _tmp_15 != 0;
        _item.setConfig(_tmpConfig);
        final boolean _tmpHorizontal;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfHorizontal);
        _tmpHorizontal = _tmp_16 != 0;
        _item.setHorizontal(_tmpHorizontal);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfMulBindMsg);
        _item.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmp_17));
        _item.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        _item.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _item.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        final byte _tmpConnectState;
        _tmpConnectState = (byte) _cursor.getShort(_cursorIndexOfConnectState);
        // connectState goes through a byte local and then the setter, the same conversion as the
        // direct form in other readers.
        _item.setConnectState(_tmpConnectState);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _item.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_18));
        final int _tmpBearer;
        _tmpBearer = _cursor.getInt(_cursorIndexOfBearer);
        _item.setBearer(_tmpBearer);
        final String _tmp_19;
        _tmp_19 = _cursor.getString(_cursorIndexOfIComParameterBean);
        _item.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmp_19));
        final boolean _tmpFanSwitch;
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfFanSwitch);
        _tmpFanSwitch = _tmp_20 != 0;
        _item.setFanSwitch(_tmpFanSwitch);
        final int _tmpFanLastSwitch;
        _tmpFanLastSwitch = _cursor.getInt(_cursorIndexOfFanLastSwitch);
        _item.setFanLastSwitch(_tmpFanLastSwitch);
        final boolean _tmpLampSwitch;
        final int _tmp_21;
        _tmp_21 = _cursor.getInt(_cursorIndexOfLampSwitch);
        _tmpLampSwitch = _tmp_21 != 0;
        _item.setLampSwitch(_tmpLampSwitch);
        final boolean _tmpLampIsEnabled;
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfLampIsEnabled);
        _tmpLampIsEnabled = _tmp_22 != 0;
        _item.setLampIsEnabled(_tmpLampIsEnabled);
        final int _tmpFanIsFristSet;
        _tmpFanIsFristSet = _cursor.getInt(_cursorIndexOfFanIsFristSet);
        _item.setFanIsFristSet(_tmpFanIsFristSet);
        final boolean _tmpIsWaringToRemote;
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _tmpIsWaringToRemote = _tmp_23 != 0;
        _item.setWaringToRemote(_tmpIsWaringToRemote);
        final int _tmpSpeed;
        _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.setSpeed(_tmpSpeed);
        final int _tmpPowerLimitEnable;
        _tmpPowerLimitEnable = _cursor.getInt(_cursorIndexOfPowerLimitEnable);
        _item.setPowerLimitEnable(_tmpPowerLimitEnable);
        final int _tmpPowerLimitValue;
        _tmpPowerLimitValue = _cursor.getInt(_cursorIndexOfPowerLimitValue);
        _item.setPowerLimitValue(_tmpPowerLimitValue);
        final String _tmp_24;
        _tmp_24 = _cursor.getString(_cursorIndexOfPowerLimitExceptionBeans);
        _item.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmp_24));
        final int _tmpCurrentTemperature;
        _tmpCurrentTemperature = _cursor.getInt(_cursorIndexOfCurrentTemperature);
        _item.setCurrentTemperature(_tmpCurrentTemperature);
        final int _tmpTargetTemperature;
        _tmpTargetTemperature = _cursor.getInt(_cursorIndexOfTargetTemperature);
        _item.setTargetTemperature(_tmpTargetTemperature);
        final int _tmpMode;
        _tmpMode = _cursor.getInt(_cursorIndexOfMode);
        _item.setMode(_tmpMode);
        final int _tmpActiveButtonIdx;
        _tmpActiveButtonIdx = _cursor.getInt(_cursorIndexOfActiveButtonIdx);
        _item.setActiveButtonIdx(_tmpActiveButtonIdx);
        final int _tmpBackLightColorId;
        _tmpBackLightColorId = _cursor.getInt(_cursorIndexOfBackLightColorId);
        _item.setBackLightColorId(_tmpBackLightColorId);
        final int _tmpBackLightBrightness;
        _tmpBackLightBrightness = _cursor.getInt(_cursorIndexOfBackLightBrightness);
        _item.setBackLightBrightness(_tmpBackLightBrightness);
        final boolean _tmpBackLightEnabled;
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfBackLightEnabled);
        _tmpBackLightEnabled = _tmp_25 != 0;
        _item.setBackLightEnabled(_tmpBackLightEnabled);
        final int _tmpBackLightTimeout;
        _tmpBackLightTimeout = _cursor.getInt(_cursorIndexOfBackLightTimeout);
        _item.setBackLightTimeout(_tmpBackLightTimeout);
        final int _tmpBeep;
        _tmpBeep = _cursor.getInt(_cursorIndexOfBeep);
        _item.setBeep(_tmpBeep);
        final int _tmpLeftBackLight;
        _tmpLeftBackLight = _cursor.getInt(_cursorIndexOfLeftBackLight);
        _item.setLeftBackLight(_tmpLeftBackLight);
        final int _tmpRightBackLight;
        _tmpRightBackLight = _cursor.getInt(_cursorIndexOfRightBackLight);
        _item.setRightBackLight(_tmpRightBackLight);
        final String _tmp_26;
        _tmp_26 = _cursor.getString(_cursorIndexOfInput6SettingBean);
        _item.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmp_26));
        _item.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
        _item.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
        final boolean _tmpIsHaveMcu;
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfIsHaveMcu);
        _tmpIsHaveMcu = _tmp_27 != 0;
        _item.isHaveMcu = _tmpIsHaveMcu;
        final int _tmpTemperatureLockNamePosition;
        _tmpTemperatureLockNamePosition = _cursor.getInt(_cursorIndexOfTemperatureLockNamePosition);
        _item.setTemperatureLockNamePosition(_tmpTemperatureLockNamePosition);
        final int _tmpTemperatureFanCoil;
        _tmpTemperatureFanCoil = _cursor.getInt(_cursorIndexOfTemperatureFanCoil);
        _item.setTemperatureFanCoil(_tmpTemperatureFanCoil);
        final boolean _tmpIsDaliBindScene;
        final int _tmp_28;
        _tmp_28 = _cursor.getInt(_cursorIndexOfIsDaliBindScene);
        _tmpIsDaliBindScene = _tmp_28 != 0;
        _item.setDaliBindScene(_tmpIsDaliBindScene);
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfPanelModeData);
        // The decoded panelModeData is stored on the public field without a setter.
        _item.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_29);
        final boolean _tmpIsDirection;
        final int _tmp_30;
        _tmp_30 = _cursor.getInt(_cursorIndexOfIsDirection);
        _tmpIsDirection = _tmp_30 != 0;
        _item.setDirection(_tmpIsDirection);
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _item.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_31));
        _result.add(_item);
      }
      // The list holds one entity per row of that uid, in SQLite's unspecified order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceEntity> getAllUserDevice() {
    // No WHERE clause, so every row of every uid and meshPwd is read.
    final String _sql = "select * from device";
    // Zero arguments are declared, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGroupIndexBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
      final int _cursorIndexOfRoomIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfRoomItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneItemStates = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
      final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
      final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
      final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
      final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
      final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
      final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
      final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
      final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
      final int _cursorIndexOfIsAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
      final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
      final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
      final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
      final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
      final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
      final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
      final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
      final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
      final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
      final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
      final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
      final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
      final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
      final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
      final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
      final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
      final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
      final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
      final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
      final int _cursorIndexOfIsHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
      final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
      final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
      final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
      final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
      final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
      final int _cursorIndexOfPanguSubDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfIComParameterBean = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
      final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
      final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
      final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
      final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
      final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
      final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
      final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
      final int _cursorIndexOfPowerLimitExceptionBeans = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
      final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
      final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
      final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
      final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
      final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
      final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
      final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
      final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
      final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
      final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
      final int _cursorIndexOfIsHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
      final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
      final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
      final int _cursorIndexOfIsDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
      final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
      final int _cursorIndexOfIsDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
      final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
      // For a large table, the list is sized to the full row count at once, and every row is built
      // in memory before returning.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceEntity _item;
        _item = new DeviceEntity();
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setDid(_cursor.getInt(_cursorIndexOfDid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        _item.setGroupIds(__intListConvert.gettingListFromString(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _item.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRoomIds);
        _item.setRoomIds(__intListConvert.gettingListFromString(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRoomItemStates);
        _item.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfSceneId);
        _item.setSceneId(__intListConvert.gettingListFromString(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSceneItemStates);
        _item.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_5));
        _item.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTimerId);
        _item.setTimerId(__intListConvert.gettingListFromString(_tmp_6));
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfTimerItems);
        _item.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfScheduleId);
        _item.setScheduleId(__intListConvert.gettingListFromString(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfScheduleItems);
        _item.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_9));
        _item.setHardwareId(_cursor.getInt(_cursorIndexOfHardwareId));
        _item.setHardwareName(_cursor.getString(_cursorIndexOfHardwareName));
        _item.setHardwareAppearance(_cursor.getInt(_cursorIndexOfHardwareAppearance));
        _item.setUuidHash(_cursor.getInt(_cursorIndexOfUuidHash));
        _item.setUuidMsg(_cursor.getString(_cursorIndexOfUuidMsg));
        _item.setMac(_cursor.getString(_cursorIndexOfMac));
        _item.setNetworkId(_cursor.getInt(_cursorIndexOfNetworkId));
        _item.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
        _item.setAssociated(_tmp_10 != 0);
        _item.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _item.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _item.setRed(_cursor.getInt(_cursorIndexOfRed));
        _item.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _item.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setPower(_cursor.getInt(_cursorIndexOfPower));
        _item.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        _item.setNormalDelayEnable(_cursor.getInt(_cursorIndexOfNormalDelayEnable));
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
        _item.setPowerpointLeftLockOnOff(_tmp_11 != 0);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
        _item.setPowerpointLeftPowerOnOff(_tmp_12 != 0);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
        _item.setPowerpointRightLockOnOff(_tmp_13 != 0);
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
        _item.setPowerpointRightPowerOnOff(_tmp_14 != 0);
        _item.setPowerpointLeftDelayTime(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime));
        _item.setPowerpointLeftDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable));
        _item.setPowerpointRightDelayTime(_cursor.getInt(_cursorIndexOfPowerpointRightDelayTime));
        _item.setPowerpointRightDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable));
        _item.setPowerpointRightName(_cursor.getString(_cursorIndexOfPowerpointRightName));
        _item.setPowerpointLeftName(_cursor.getString(_cursorIndexOfPowerpointLeftName));
        _item.setDryType(_cursor.getInt(_cursorIndexOfDryType));
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfConfig);
        _item.setConfig(_tmp_15 != 0);
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsHorizontal);
        _item.setHorizontal(_tmp_16 != 0);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfMulBindMsg);
        _item.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmp_17));
        _item.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        _item.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _item.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        _item.setConnectState((byte) _cursor.getShort(_cursorIndexOfConnectState));
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _item.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_18));
        _item.setBearer(_cursor.getInt(_cursorIndexOfBearer));
        final String _tmp_19;
        _tmp_19 = _cursor.getString(_cursorIndexOfIComParameterBean);
        _item.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmp_19));
        // The non-zero test is written inline here, with the same effect as the temporaries in the
        // other readers.
        _item.setFanSwitch(_cursor.getInt(_cursorIndexOfFanSwitch) != 0);
        _item.setFanLastSwitch(_cursor.getInt(_cursorIndexOfFanLastSwitch));
        _item.setLampSwitch(_cursor.getInt(_cursorIndexOfLampSwitch) != 0);
        _item.setLampIsEnabled(_cursor.getInt(_cursorIndexOfLampIsEnabled) != 0);
        _item.setFanIsFristSet(_cursor.getInt(_cursorIndexOfFanIsFristSet));
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _item.setWaringToRemote(_tmp_20 != 0);
        _item.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
        _item.setPowerLimitEnable(_cursor.getInt(_cursorIndexOfPowerLimitEnable));
        _item.setPowerLimitValue(_cursor.getInt(_cursorIndexOfPowerLimitValue));
        final String _tmp_21;
        _tmp_21 = _cursor.getString(_cursorIndexOfPowerLimitExceptionBeans);
        _item.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmp_21));
        _item.setCurrentTemperature(_cursor.getInt(_cursorIndexOfCurrentTemperature));
        _item.setTargetTemperature(_cursor.getInt(_cursorIndexOfTargetTemperature));
        _item.setMode(_cursor.getInt(_cursorIndexOfMode));
        _item.setActiveButtonIdx(_cursor.getInt(_cursorIndexOfActiveButtonIdx));
        _item.setBackLightColorId(_cursor.getInt(_cursorIndexOfBackLightColorId));
        _item.setBackLightBrightness(_cursor.getInt(_cursorIndexOfBackLightBrightness));
        _item.setBackLightEnabled(_cursor.getInt(_cursorIndexOfBackLightEnabled) != 0);
        _item.setBackLightTimeout(_cursor.getInt(_cursorIndexOfBackLightTimeout));
        _item.setBeep(_cursor.getInt(_cursorIndexOfBeep));
        _item.setLeftBackLight(_cursor.getInt(_cursorIndexOfLeftBackLight));
        _item.setRightBackLight(_cursor.getInt(_cursorIndexOfRightBackLight));
        final String _tmp_22;
        _tmp_22 = _cursor.getString(_cursorIndexOfInput6SettingBean);
        _item.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmp_22));
        _item.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
        _item.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfIsHaveMcu);
        _item.isHaveMcu = _tmp_23 != 0;
        _item.setTemperatureLockNamePosition(_cursor.getInt(_cursorIndexOfTemperatureLockNamePosition));
        _item.setTemperatureFanCoil(_cursor.getInt(_cursorIndexOfTemperatureFanCoil));
        final int _tmp_24;
        _tmp_24 = _cursor.getInt(_cursorIndexOfIsDaliBindScene);
        _item.setDaliBindScene(_tmp_24 != 0);
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfPanelModeData);
        _item.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_25);
        final int _tmp_26;
        _tmp_26 = _cursor.getInt(_cursorIndexOfIsDirection);
        _item.setDirection(_tmp_26 != 0);
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _item.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_27));
        _result.add(_item);
      }
      // An empty table gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Observable<DeviceEntity> getByDbIdObser(final int dbid) {
    // Same SQL as getByDbId, but the result is delivered through an Observable, not returned once.
    final String _sql = "select * from device where dbId=?";
    // The query is acquired and bound once, when getByDbIdObser is called. Every later run of the
    // callable reuses this same bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The dbId is fixed at bind time, so one Observable always watches the same key; watching
    // another key needs a new call.
    _statement.bindLong(_argIndex, dbid);
    // RxRoom runs the callable after subscription and again each time the device table is
    // invalidated by a write. It wraps the callable in a Maybe, so a null result produces no
    // emission for that run. The false argument means the query runs outside a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"device"}, new Callable<DeviceEntity>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public DeviceEntity call() throws Exception {
        // Each run opens a new cursor on the shared bound query. The finally block closes only the
        // cursor and leaves the query for the next refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfGroupIndexBean = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIndexBean");
          final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
          final int _cursorIndexOfRoomItems = CursorUtil.getColumnIndexOrThrow(_cursor, "roomItems");
          final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
          final int _cursorIndexOfSceneItems = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneItems");
          final int _cursorIndexOfSceneMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneMsg");
          final int _cursorIndexOfTimerId = CursorUtil.getColumnIndexOrThrow(_cursor, "timerId");
          final int _cursorIndexOfTimerItems = CursorUtil.getColumnIndexOrThrow(_cursor, "timerItems");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfScheduleItems = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleItems");
          final int _cursorIndexOfHardwareId = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareId");
          final int _cursorIndexOfHardwareName = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareName");
          final int _cursorIndexOfHardwareAppearance = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareAppearance");
          final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
          final int _cursorIndexOfUuidMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidMsg");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
          final int _cursorIndexOfDmKey = CursorUtil.getColumnIndexOrThrow(_cursor, "dmKey");
          final int _cursorIndexOfIsAssociated = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssociated");
          final int _cursorIndexOfColorTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "ColorTemperature");
          final int _cursorIndexOfSupports = CursorUtil.getColumnIndexOrThrow(_cursor, "Supports");
          final int _cursorIndexOfRed = CursorUtil.getColumnIndexOrThrow(_cursor, "Red");
          final int _cursorIndexOfBlue = CursorUtil.getColumnIndexOrThrow(_cursor, "Blue");
          final int _cursorIndexOfGreen = CursorUtil.getColumnIndexOrThrow(_cursor, "Green");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "Level");
          final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "Power");
          final int _cursorIndexOfNormalDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayTime");
          final int _cursorIndexOfNormalDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "normalDelayEnable");
          final int _cursorIndexOfPowerpointLeftLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftLockOnOff");
          final int _cursorIndexOfPowerpointLeftPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftPowerOnOff");
          final int _cursorIndexOfPowerpointRightLockOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightLockOnOff");
          final int _cursorIndexOfPowerpointRightPowerOnOff = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightPowerOnOff");
          final int _cursorIndexOfPowerpointLeftDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayTime");
          final int _cursorIndexOfPowerpointLeftDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftDelayEnable");
          final int _cursorIndexOfPowerpointRightDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayTime");
          final int _cursorIndexOfPowerpointRightDelayEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightDelayEnable");
          final int _cursorIndexOfPowerpointRightName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointRightName");
          final int _cursorIndexOfPowerpointLeftName = CursorUtil.getColumnIndexOrThrow(_cursor, "powerpointLeftName");
          final int _cursorIndexOfDryType = CursorUtil.getColumnIndexOrThrow(_cursor, "dryType");
          final int _cursorIndexOfIsConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "isConfig");
          final int _cursorIndexOfIsHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontal");
          final int _cursorIndexOfMulBindMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "mulBindMsg");
          final int _cursorIndexOfCheckBatteryBalanceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "checkBatteryBalanceDate");
          final int _cursorIndexOfBatteryBalanceH = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceH");
          final int _cursorIndexOfBatteryBalanceL = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryBalanceL");
          final int _cursorIndexOfConnectState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectState");
          final int _cursorIndexOfPanguSubDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
          final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
          final int _cursorIndexOfIComParameterBean = CursorUtil.getColumnIndexOrThrow(_cursor, "iComParameterBean");
          final int _cursorIndexOfFanSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanSwitch");
          final int _cursorIndexOfFanLastSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "fanLastSwitch");
          final int _cursorIndexOfLampSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "lampSwitch");
          final int _cursorIndexOfLampIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "lampIsEnabled");
          final int _cursorIndexOfFanIsFristSet = CursorUtil.getColumnIndexOrThrow(_cursor, "fanIsFristSet");
          final int _cursorIndexOfIsWaringToRemote = CursorUtil.getColumnIndexOrThrow(_cursor, "isWaringToRemote");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfPowerLimitEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitEnable");
          final int _cursorIndexOfPowerLimitValue = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitValue");
          final int _cursorIndexOfPowerLimitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLimitLogs");
          final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
          final int _cursorIndexOfTargetTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTemperature");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfActiveButtonIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "activeButtonIdx");
          final int _cursorIndexOfBackLightColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightColorId");
          final int _cursorIndexOfBackLightBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightBrightness");
          final int _cursorIndexOfBackLightEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightEnabled");
          final int _cursorIndexOfBackLightTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "backLightTimeout");
          final int _cursorIndexOfBeep = CursorUtil.getColumnIndexOrThrow(_cursor, "beep");
          final int _cursorIndexOfLeftBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "leftBackLight");
          final int _cursorIndexOfRightBackLight = CursorUtil.getColumnIndexOrThrow(_cursor, "rightBackLight");
          final int _cursorIndexOfInput6SettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "input6SettingBean");
          final int _cursorIndexOfBleSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "bleSoftWareVersion");
          final int _cursorIndexOfMcuSoftWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mcuSoftWareVersion");
          final int _cursorIndexOfIsHaveMcu = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaveMcu");
          final int _cursorIndexOfTemperatureLockNamePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureLockNamePosition");
          final int _cursorIndexOfTemperatureFanCoil = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureFanCoil");
          final int _cursorIndexOfIsDaliBindScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isDaliBindScene");
          final int _cursorIndexOfPanelModeData = CursorUtil.getColumnIndexOrThrow(_cursor, "panelModeData");
          final int _cursorIndexOfIsDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "isDirection");
          final int _cursorIndexOfMultiviewSettingBean = CursorUtil.getColumnIndexOrThrow(_cursor, "multiviewSettingBean");
          final DeviceEntity _result;
          // Only the first row is mapped; with dbId as the key there is at most one.
          if(_cursor.moveToFirst()) {
            _result = new DeviceEntity();
            _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
            _result.setDid(_cursor.getInt(_cursorIndexOfDid));
            _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
            _result.setName(_cursor.getString(_cursorIndexOfName));
            _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
            _result.setUid(_cursor.getInt(_cursorIndexOfUid));
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfGroupId);
            _result.setGroupIds(__intListConvert.gettingListFromString(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfGroupIndexBean);
            _result.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRoomId);
            _result.setRoomIds(__intListConvert.gettingListFromString(_tmp_2));
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRoomItems);
            _result.setRoomItemStates(__roomItemStateListConvert.gettingListFromString(_tmp_3));
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfSceneId);
            _result.setSceneId(__intListConvert.gettingListFromString(_tmp_4));
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfSceneItems);
            _result.setSceneItemStates(__sceneItemStateListConvert.gettingListFromString(_tmp_5));
            _result.setSceneMsg(_cursor.getString(_cursorIndexOfSceneMsg));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfTimerId);
            _result.setTimerId(__intListConvert.gettingListFromString(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfTimerItems);
            _result.setTimerItems(__timerItemStateListConvert.gettingListFromString(_tmp_7));
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfScheduleId);
            _result.setScheduleId(__intListConvert.gettingListFromString(_tmp_8));
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfScheduleItems);
            _result.setScheduleItems(__scheduleItemStateListConvert.gettingListFromString(_tmp_9));
            _result.setHardwareId(_cursor.getInt(_cursorIndexOfHardwareId));
            _result.setHardwareName(_cursor.getString(_cursorIndexOfHardwareName));
            _result.setHardwareAppearance(_cursor.getInt(_cursorIndexOfHardwareAppearance));
            _result.setUuidHash(_cursor.getInt(_cursorIndexOfUuidHash));
            _result.setUuidMsg(_cursor.getString(_cursorIndexOfUuidMsg));
            _result.setMac(_cursor.getString(_cursorIndexOfMac));
            _result.setNetworkId(_cursor.getInt(_cursorIndexOfNetworkId));
            _result.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
            _result.setAssociated(_tmp_10 != 0);
            _result.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
            _result.setSupports(_cursor.getInt(_cursorIndexOfSupports));
            _result.setRed(_cursor.getInt(_cursorIndexOfRed));
            _result.setBlue(_cursor.getInt(_cursorIndexOfBlue));
            _result.setGreen(_cursor.getInt(_cursorIndexOfGreen));
            _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
            _result.setPower(_cursor.getInt(_cursorIndexOfPower));
            _result.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
            _result.setNormalDelayEnable(_cursor.getInt(_cursorIndexOfNormalDelayEnable));
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
            _result.setPowerpointLeftLockOnOff(_tmp_11 != 0);
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfPowerpointLeftPowerOnOff);
            _result.setPowerpointLeftPowerOnOff(_tmp_12 != 0);
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfPowerpointRightLockOnOff);
            _result.setPowerpointRightLockOnOff(_tmp_13 != 0);
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfPowerpointRightPowerOnOff);
            _result.setPowerpointRightPowerOnOff(_tmp_14 != 0);
            _result.setPowerpointLeftDelayTime(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayTime));
            _result.setPowerpointLeftDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointLeftDelayEnable));
            _result.setPowerpointRightDelayTime(_cursor.getInt(_cursorIndexOfPowerpointRightDelayTime));
            _result.setPowerpointRightDelayEnable(_cursor.getInt(_cursorIndexOfPowerpointRightDelayEnable));
            _result.setPowerpointRightName(_cursor.getString(_cursorIndexOfPowerpointRightName));
            _result.setPowerpointLeftName(_cursor.getString(_cursorIndexOfPowerpointLeftName));
            _result.setDryType(_cursor.getInt(_cursorIndexOfDryType));
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfIsConfig);
            _result.setConfig(_tmp_15 != 0);
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsHorizontal);
            _result.setHorizontal(_tmp_16 != 0);
            final String _tmp_17;
            _tmp_17 = _cursor.getString(_cursorIndexOfMulBindMsg);
            _result.setMulBindMsg(__mulBindTypeListConvert.gettingListFromString(_tmp_17));
            _result.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
            // The byte casts restore the byte-typed fields from each stored value's low eight
            // bits, the same as in the other readers.
            _result.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
            _result.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
            _result.setConnectState((byte) _cursor.getShort(_cursorIndexOfConnectState));
            final String _tmp_18;
            _tmp_18 = _cursor.getString(_cursorIndexOfPanguSubDevices);
            _result.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_18));
            _result.setBearer(_cursor.getInt(_cursorIndexOfBearer));
            final String _tmp_19;
            _tmp_19 = _cursor.getString(_cursorIndexOfIComParameterBean);
            _result.setIComParameterBean(__iComParameterConvert.gettingListFromString(_tmp_19));
            final int _tmp_20;
            _tmp_20 = _cursor.getInt(_cursorIndexOfFanSwitch);
            _result.setFanSwitch(_tmp_20 != 0);
            _result.setFanLastSwitch(_cursor.getInt(_cursorIndexOfFanLastSwitch));
            final int _tmp_21;
            _tmp_21 = _cursor.getInt(_cursorIndexOfLampSwitch);
            _result.setLampSwitch(_tmp_21 != 0);
            final int _tmp_22;
            _tmp_22 = _cursor.getInt(_cursorIndexOfLampIsEnabled);
            _result.setLampIsEnabled(_tmp_22 != 0);
            _result.setFanIsFristSet(_cursor.getInt(_cursorIndexOfFanIsFristSet));
            final int _tmp_23;
            _tmp_23 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
            _result.setWaringToRemote(_tmp_23 != 0);
            _result.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
            _result.setPowerLimitEnable(_cursor.getInt(_cursorIndexOfPowerLimitEnable));
            _result.setPowerLimitValue(_cursor.getInt(_cursorIndexOfPowerLimitValue));
            final String _tmp_24;
            _tmp_24 = _cursor.getString(_cursorIndexOfPowerLimitLogs);
            _result.setPowerLimitExceptionBeans(__powerLimitExceptionConvert.gettingListFromString(_tmp_24));
            _result.setCurrentTemperature(_cursor.getInt(_cursorIndexOfCurrentTemperature));
            _result.setTargetTemperature(_cursor.getInt(_cursorIndexOfTargetTemperature));
            _result.setMode(_cursor.getInt(_cursorIndexOfMode));
            _result.setActiveButtonIdx(_cursor.getInt(_cursorIndexOfActiveButtonIdx));
            _result.setBackLightColorId(_cursor.getInt(_cursorIndexOfBackLightColorId));
            _result.setBackLightBrightness(_cursor.getInt(_cursorIndexOfBackLightBrightness));
            final int _tmp_25;
            _tmp_25 = _cursor.getInt(_cursorIndexOfBackLightEnabled);
            _result.setBackLightEnabled(_tmp_25 != 0);
            _result.setBackLightTimeout(_cursor.getInt(_cursorIndexOfBackLightTimeout));
            _result.setBeep(_cursor.getInt(_cursorIndexOfBeep));
            _result.setLeftBackLight(_cursor.getInt(_cursorIndexOfLeftBackLight));
            _result.setRightBackLight(_cursor.getInt(_cursorIndexOfRightBackLight));
            final String _tmp_26;
            _tmp_26 = _cursor.getString(_cursorIndexOfInput6SettingBean);
            _result.setInput6SettingBean(__sixInputSettingConvert.gettingListFromString(_tmp_26));
            _result.bleSoftWareVersion = _cursor.getInt(_cursorIndexOfBleSoftWareVersion);
            _result.mcuSoftWareVersion = _cursor.getInt(_cursorIndexOfMcuSoftWareVersion);
            final int _tmp_27;
            _tmp_27 = _cursor.getInt(_cursorIndexOfIsHaveMcu);
            _result.isHaveMcu = _tmp_27 != 0;
            _result.setTemperatureLockNamePosition(_cursor.getInt(_cursorIndexOfTemperatureLockNamePosition));
            _result.setTemperatureFanCoil(_cursor.getInt(_cursorIndexOfTemperatureFanCoil));
            final int _tmp_28;
            _tmp_28 = _cursor.getInt(_cursorIndexOfIsDaliBindScene);
            _result.setDaliBindScene(_tmp_28 != 0);
            final String _tmp_29;
            _tmp_29 = _cursor.getString(_cursorIndexOfPanelModeData);
            _result.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_29);
            final int _tmp_30;
            _tmp_30 = _cursor.getInt(_cursorIndexOfIsDirection);
            _result.setDirection(_tmp_30 != 0);
            final String _tmp_31;
            _tmp_31 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
            _result.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_31));
          } else {
            // After the row is deleted, this run returns null. RxRoom's Maybe then emits nothing
            // for this run, and the subscriber keeps its last entity.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query stays acquired for later invalidations until
          // finalize releases it.
          _cursor.close();
        }
      }
    });
  }
}
