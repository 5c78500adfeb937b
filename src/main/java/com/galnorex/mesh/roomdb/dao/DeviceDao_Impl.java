package com.galnorex.mesh.roomdb.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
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

/**
 * DAO implementation for the `device` table. Insert replaces rows, and delete and update both
 * match on the dbId key. Fixed statements delete or update rows by uid and meshPwd, by did, or
 * across the whole table.
 */
@SuppressWarnings("unchecked")
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * There is one converter instance per stored type, shared by the insert and update adapters, so
   * both write each list column in the same text form. This instance also serializes roomIds,
   * sceneId, timerId and scheduleId.
   */
  private final IntListConvert __intListConvert = new IntListConvert();

  private final GroupIndexBeanConvert __groupIndexBeanConvert = new GroupIndexBeanConvert();

  private final RoomItemStateListConvert __roomItemStateListConvert = new RoomItemStateListConvert();

  private final SceneItemStateListConvert __sceneItemStateListConvert = new SceneItemStateListConvert();

  private final TimerItemStateListConvert __timerItemStateListConvert = new TimerItemStateListConvert();

  private final ScheduleItemStateListConvert __scheduleItemStateListConvert = new ScheduleItemStateListConvert();

  private final MulBindTypeListConvert __mulBindTypeListConvert = new MulBindTypeListConvert();

  private final PanguSubDevListConvert __panguSubDevListConvert = new PanguSubDevListConvert();

  private final IComParameterConvert __iComParameterConvert = new IComParameterConvert();

  private final PowerLimitExceptionConvert __powerLimitExceptionConvert = new PowerLimitExceptionConvert();

  private final SixInputSettingConvert __sixInputSettingConvert = new SixInputSettingConvert();

  private final PanelModeDataConvert __panelModeDataConvert = new PanelModeDataConvert();

  private final MultiviewSettingConvert __multiviewSettingConvert = new MultiviewSettingConvert();

  private final RoomDatabase __db;

  /**
   * Bind indexes in this adapter must follow the column order of its INSERT text exactly. A shift
   * of one silently stores every later value in the wrong column.
   */
  private final EntityInsertionAdapter<DeviceEntity> __insertionAdapterOfDeviceEntity;

  /**
   * Only dbId takes part in a delete through this adapter.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __deletionAdapterOfDeviceEntity;

  /**
   * Both adapters, this one and the insert, bind the same 87 values in the same order. A change to
   * one list has to be made in the other too.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __updateAdapterOfDeviceEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllPower;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Field initializers run before this body, so the converters already exist when any adapter's
   * bind() uses them. Each adapter and statement is tied to the database passed in here.
   */
  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceEntity = new EntityInsertionAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // The Nth backticked column takes bind index N in bind(), so adding, removing or moving a
        // column means renumbering every later bind call. nullif(?, 0) turns a dbId of 0 into
        // NULL, so SQLite assigns a fresh key. For example, an entity with dbId 0 becomes a new
        // row, while one with dbId 12 replaces row 12. Because of OR REPLACE, any
        // unique-constraint clash deletes the conflicting row instead of failing the insert.
        return "INSERT OR REPLACE INTO `device` (`dbId`,`did`,`meshPwd`,`name`,`icon`,`uid`,`groupId`,`groupIndexBean`,`roomId`,`roomItems`,`sceneId`,`sceneItems`,`sceneMsg`,`timerId`,`timerItems`,`scheduleId`,`scheduleItems`,`hardwareId`,`hardwareName`,`hardwareAppearance`,`uuidHash`,`uuidMsg`,`mac`,`networkId`,`dmKey`,`isAssociated`,`ColorTemperature`,`Supports`,`Red`,`Blue`,`Green`,`Level`,`Power`,`normalDelayTime`,`normalDelayEnable`,`powerpointLeftLockOnOff`,`powerpointLeftPowerOnOff`,`powerpointRightLockOnOff`,`powerpointRightPowerOnOff`,`powerpointLeftDelayTime`,`powerpointLeftDelayEnable`,`powerpointRightDelayTime`,`powerpointRightDelayEnable`,`powerpointRightName`,`powerpointLeftName`,`dryType`,`isConfig`,`isHorizontal`,`mulBindMsg`,`checkBatteryBalanceDate`,`batteryBalanceH`,`batteryBalanceL`,`connectState`,`panguSubDevices`,`bearer`,`iComParameterBean`,`fanSwitch`,`fanLastSwitch`,`lampSwitch`,`lampIsEnabled`,`fanIsFristSet`,`isWaringToRemote`,`speed`,`powerLimitEnable`,`powerLimitValue`,`powerLimitLogs`,`currentTemperature`,`targetTemperature`,`mode`,`activeButtonIdx`,`backLightColorId`,`backLightBrightness`,`backLightEnabled`,`backLightTimeout`,`beep`,`leftBackLight`,`rightBackLight`,`input6SettingBean`,`bleSoftWareVersion`,`mcuSoftWareVersion`,`isHaveMcu`,`temperatureLockNamePosition`,`temperatureFanCoil`,`isDaliBindScene`,`panelModeData`,`isDirection`,`multiviewSettingBean`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Bound as a plain long. The nullif in the statement, not this call, is what maps 0 to a
        // newly assigned key.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getDid());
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
        // A null from the converter is stored as SQL NULL rather than as text.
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
        if (value.getDmKey() == null) {
          stmt.bindNull(25);
        } else {
          // dmKey is the only field bound as a BLOB, so it is stored as raw bytes, not as text. A
          // null array becomes SQL NULL.
          stmt.bindBlob(25, value.getDmKey());
        }
        final int _tmp_10;
        // Booleans are stored as 1 for true and 0 for false. Every boolean field below uses the
        // same mapping, so queries filtering on these columns must compare with 1 or 0.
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
        // Stored as text exactly as held in the field. No date parsing or formatting happens here.
        if (value.checkBatteryBalanceDate == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.checkBatteryBalanceDate);
        }
        // These two are read from fields rather than getters, so renaming the fields in
        // DeviceEntity breaks this binding.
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
        // The versions and isHaveMcu are read from fields, not getters, like batteryBalanceH and
        // batteryBalanceL above.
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
        // panelModeData is likewise passed to its converter straight from the field.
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
        _tmp_31 = __multiviewSettingConvert.writingStringFromList(value.getMultiviewSettingBean());
        if (_tmp_31 == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, _tmp_31);
        }
      }
    };
    // Rows are matched on dbId alone, and every other field of the entity is ignored. An entity
    // carrying a dbId that is not in the table deletes nothing.
    this.__deletionAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        stmt.bindLong(1, value.dbId);
      }
    };
    this.__updateAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list has the same 87 columns in the same order as the insert, and the WHERE
        // placeholder is parameter 88. Unlike the insert, OR ABORT makes a constraint clash throw
        // and undo this statement rather than remove another row.
        return "UPDATE OR ABORT `device` SET `dbId` = ?,`did` = ?,`meshPwd` = ?,`name` = ?,`icon` = ?,`uid` = ?,`groupId` = ?,`groupIndexBean` = ?,`roomId` = ?,`roomItems` = ?,`sceneId` = ?,`sceneItems` = ?,`sceneMsg` = ?,`timerId` = ?,`timerItems` = ?,`scheduleId` = ?,`scheduleItems` = ?,`hardwareId` = ?,`hardwareName` = ?,`hardwareAppearance` = ?,`uuidHash` = ?,`uuidMsg` = ?,`mac` = ?,`networkId` = ?,`dmKey` = ?,`isAssociated` = ?,`ColorTemperature` = ?,`Supports` = ?,`Red` = ?,`Blue` = ?,`Green` = ?,`Level` = ?,`Power` = ?,`normalDelayTime` = ?,`normalDelayEnable` = ?,`powerpointLeftLockOnOff` = ?,`powerpointLeftPowerOnOff` = ?,`powerpointRightLockOnOff` = ?,`powerpointRightPowerOnOff` = ?,`powerpointLeftDelayTime` = ?,`powerpointLeftDelayEnable` = ?,`powerpointRightDelayTime` = ?,`powerpointRightDelayEnable` = ?,`powerpointRightName` = ?,`powerpointLeftName` = ?,`dryType` = ?,`isConfig` = ?,`isHorizontal` = ?,`mulBindMsg` = ?,`checkBatteryBalanceDate` = ?,`batteryBalanceH` = ?,`batteryBalanceL` = ?,`connectState` = ?,`panguSubDevices` = ?,`bearer` = ?,`iComParameterBean` = ?,`fanSwitch` = ?,`fanLastSwitch` = ?,`lampSwitch` = ?,`lampIsEnabled` = ?,`fanIsFristSet` = ?,`isWaringToRemote` = ?,`speed` = ?,`powerLimitEnable` = ?,`powerLimitValue` = ?,`powerLimitLogs` = ?,`currentTemperature` = ?,`targetTemperature` = ?,`mode` = ?,`activeButtonIdx` = ?,`backLightColorId` = ?,`backLightBrightness` = ?,`backLightEnabled` = ?,`backLightTimeout` = ?,`beep` = ?,`leftBackLight` = ?,`rightBackLight` = ?,`input6SettingBean` = ?,`bleSoftWareVersion` = ?,`mcuSoftWareVersion` = ?,`isHaveMcu` = ?,`temperatureLockNamePosition` = ?,`temperatureFanCoil` = ?,`isDaliBindScene` = ?,`panelModeData` = ?,`isDirection` = ?,`multiviewSettingBean` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Index 1 sets dbId to the same value it is matched on at index 88.
        stmt.bindLong(1, value.dbId);
        stmt.bindLong(2, value.getDid());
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
        if (value.getDmKey() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindBlob(25, value.getDmKey());
        }
        final int _tmp_10;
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
        _tmp_31 = __multiviewSettingConvert.writingStringFromList(value.getMultiviewSettingBean());
        if (_tmp_31 == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, _tmp_31);
        }
        // The WHERE key repeats the dbId bound at index 1, so the key is rewritten with its own
        // value and never moves. An entity whose dbId is not in the table updates no row.
        stmt.bindLong(88, value.dbId);
      }
    };
    // Each SharedSQLiteStatement compiles its SQL once and reuses it for later calls. The text
    // must therefore stay constant, with values passed only through the ? placeholders.
    this.__preparedStmtOfDeleteByUidMesh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Index 1 is uid and index 2 is meshPwd. Since = against NULL is never true, binding NULL
        // for meshPwd matches no row, including rows whose meshPwd is NULL.
        final String _query = "delete from device where uid=? and meshPwd=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bind order is did, uid, meshPwd. A row goes only when all three match, so the same
        // did under another uid or meshPwd stays.
        final String _query = "delete from device where did=? and uid=? and meshPwd=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllPower = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Index 1 is the new Power value, followed by uid and meshPwd. Every row under that uid
        // and meshPwd gets the same Power, whether that is many rows or none. Other columns are
        // left as they are.
        final String _query = "update device set Power=? where uid=? and meshPwd=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this empties the whole table for every uid and meshPwd at once.
        final String _query = "delete from device";
        return _query;
      }
    };
  }

}
