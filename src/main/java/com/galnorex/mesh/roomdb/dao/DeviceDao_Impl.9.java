package com.galnorex.mesh.roomdb.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of DeviceDao: reads device rows from the database cursor
 * and maps each column onto a DeviceEntity.
 */
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * Each converter is created once per DAO and reused for every row and column it decodes.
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
   * Loads every row of the device table with no filter. The query has no ORDER BY, so the list
   * order is whatever SQLite returns.
   */
  @Override
  public List<DeviceEntity> getAllUserDevice() {
    final String _sql = "select * from device";
    // The query takes no bind arguments, so the count is 0. The statement comes from a shared pool
    // and must be released in the finally block, or the pool entry is never returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if the calling thread is inside a suspending Room transaction, where a blocking
    // query like this one would not belong to that transaction.
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query cannot be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved once, before the row loop. A column missing from the result
      // throws IllegalArgumentException before any row is read, instead of failing halfway through
      // the list.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      // Several column names differ from the entity property they fill: groupId fills groupIds,
      // roomItems fills roomItemStates, isConfig fills config, and powerLimitLogs fills
      // powerLimitExceptionBeans. Renaming either side means changing this lookup.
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
      // The capacity is taken from the row count so the list does not grow while rows are added.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      // The cursor starts before the first row, so an empty table skips the loop and returns an
      // empty list, never null.
      while (_cursor.moveToNext()) {
        final DeviceEntity _item;
        _item = new DeviceEntity();
        // dbId is written to the field directly, not through a setter. The same is true for
        // checkBatteryBalanceDate, batteryBalanceH/L, bleSoftWareVersion, mcuSoftWareVersion,
        // isHaveMcu and panelModeData.
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setDid(_cursor.getInt(_cursorIndexOfDid));
        // getString returns null for a NULL column, so text properties can be null on the entity.
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        // List-valued columns are stored as strings and decoded by a converter. A single
        // IntListConvert instance decodes groupId, roomId, sceneId, timerId and scheduleId, so a
        // change to its format affects all five.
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
        // sceneMsg is a plain string column and is not passed through a converter, unlike the
        // scene list columns beside it.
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
        // The blob is handed to the entity as the byte array the cursor returns. A NULL column
        // yields null here, not an empty array.
        _item.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
        // Flags are stored as integers. Any nonzero value reads as true, so 2 or -1 becomes true.
        // A NULL column reads as 0 on an SQLite cursor and so becomes false.
        _item.setAssociated(_tmp_10 != 0);
        _item.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _item.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _item.setRed(_cursor.getInt(_cursorIndexOfRed));
        _item.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _item.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setPower(_cursor.getInt(_cursorIndexOfPower));
        _item.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        // The value is passed on as the raw int rather than turned into a boolean. Stored values
        // other than 0 and 1 reach the entity unchanged, unlike the flag columns read with != 0.
        // The same applies to the other DelayEnable columns, powerLimitEnable and fanIsFristSet.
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
        // The date is kept as the stored string and is not parsed here.
        _item.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        // The value is read as a short and narrowed to a byte, so stored values outside -128..127
        // wrap. For example, 200 becomes -56 and 255 becomes -1. The same applies to
        // batteryBalanceL and connectState.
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
        // Same nonzero-is-true rule as the other flags, applied inline without a temporary.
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
        // The decoded value is assigned straight to the field, so any logic in a setter for
        // panelModeData is bypassed.
        _item.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_25);
        final int _tmp_26;
        _tmp_26 = _cursor.getInt(_cursorIndexOfIsDirection);
        _item.setDirection(_tmp_26 != 0);
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _item.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_27));
        // Each row becomes a new entity. No instance is shared between rows, so changing one
        // result does not affect another.
        _result.add(_item);
      }
      // The list is built fresh on each call and holds no link to the cursor, which is closed
      // before the caller sees it.
      return _result;
    } finally {
      // The cursor is passed through without being copied (maybeCopy is false), so it holds
      // database resources until this close runs.
      _cursor.close();
      // Release comes after close and runs even when column lookup or a converter throws, so the
      // pooled statement is returned on every path.
      _statement.release();
    }
  }
}
