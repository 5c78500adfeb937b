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

/**
 * Maps the device table onto DeviceEntity through the converters below. The column set read here
 * must match the entity's columns exactly, or the index lookups throw.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {

  // One converter instance per type, created with this DAO and reused for every row it reads.
  // Converters therefore must not keep per-call state.
  private final IntListConvert __intListConvert = new IntListConvert();

  private final RoomDatabase __db;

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

  // Reads a single device row by its dbId and maps every column onto a DeviceEntity;
  // returns null when no row matches.
  @Override
  public DeviceEntity getByDbId(int dbId) {
    final String _sql = "select * from device where dbId=?";
    // The 1 is the number of bind arguments in the SQL and must match its placeholder count. The
    // statement comes from a shared pool and is returned in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indexes are 1-based. The int id is widened to long, so every int value binds exactly.
    _statement.bindLong(_argIndex, dbId);
    // Fails fast when called on a thread that is inside a suspending transaction, where a blocking
    // query here could deadlock against that transaction.
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory first, so it stays backed by the
    // database until closed. The null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved before the cursor moves. A missing column throws here, so a
      // schema or entity rename fails on the first call instead of silently leaving a field at its
      // default.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      // Several column names differ from their entity properties, for example groupId for
      // groupIds, roomItems for roomItemStates and iComParameterBean for IComData. Renaming either
      // side means updating these strings by hand.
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
      final int _cursorIndexOfPanguSubdevices = CursorUtil.getColumnIndexOrThrow(_cursor, "panguSubDevices");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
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
      // Only the first row is mapped. If more than one row shares the dbId, the rest are ignored
      // and the pick depends on SQLite's return order.
      if (_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        // NULL numeric columns come back as 0 from getInt, so a row written without these values
        // yields zeros rather than an error.
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.setDid(_cursor.getInt(_cursorIndexOfDid));
        _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmp;
        // Text columns holding lists go through a converter. A NULL column hands null to the
        // converter, and the entity gets whatever the converter returns for it.
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        // The same IntListConvert instance decodes groupId, roomId, sceneId, timerId and
        // scheduleId. Any change to its string format affects all five columns at once.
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
        // The blob is copied into a new byte array, or is null when the column is NULL. It is
        // stored as read, with no length check.
        _result.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
        // Flags are stored as integers, and any non-zero value means true. A NULL column reads as
        // 0 through getInt, so a missing flag becomes false.
        _result.setAssociated(_tmp_10 != 0);
        _result.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _result.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _result.setRed(_cursor.getInt(_cursorIndexOfRed));
        _result.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _result.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _result.setPower(_cursor.getInt(_cursorIndexOfPower));
        _result.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        // This enable column stays an int and is passed through unconverted, unlike the flags
        // turned into booleans. Values other than 0 and 1 reach the entity as stored.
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
        // These fields are assigned directly rather than through setters, so any logic a setter
        // would add does not run for them.
        _result.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        final byte _tmp_18;
        // Reads as a short and then narrows to byte, so only the low 8 bits survive. A stored 200
        // reads back as -56, and 300 as 44. Values from -128 to 127 round-trip unchanged.
        _tmp_18 = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _result.batteryBalanceH = _tmp_18;
        final byte _tmp_19;
        _tmp_19 = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        _result.batteryBalanceL = _tmp_19;
        final byte _tmp_20;
        // Same short-to-byte narrowing as the battery balance columns. A connect state written
        // outside -128..127 reads back wrapped.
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
        // Read as a plain int, not a flag. The setter receives the stored value unchanged.
        _result.setFanIsFristSet(_cursor.getInt(_cursorIndexOfFanIsFristSet));
        final int _tmp_26;
        _tmp_26 = _cursor.getInt(_cursorIndexOfIsWaringToRemote);
        _result.setWaringToRemote(_tmp_26 != 0);
        _result.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
        _result.setPowerLimitEnable(_cursor.getInt(_cursorIndexOfPowerLimitEnable));
        _result.setPowerLimitValue(_cursor.getInt(_cursorIndexOfPowerLimitValue));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfPowerLimitLogs);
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
        // Assigned straight to the field, bypassing any setter.
        _result.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_32);
        final int _tmp_33;
        _tmp_33 = _cursor.getInt(_cursorIndexOfIsDirection);
        _result.setDirection(_tmp_33 != 0);
        final String _tmp_34;
        _tmp_34 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        _result.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_34));
      } else {
        // No matching row yields null rather than an empty entity, so callers must null-check.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Statement release and cursor close sit in finally, so they also run when a column lookup
      // or converter throws. The statement must not be touched after release, because acquire
      // hands out pooled instances.
      _statement.release();
    }
  }
}
