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
 * Room data access implementation for DeviceEntity rows in the device table. Each column that
 * holds a list or bean is stored as text and rebuilt through one of the converter instances below,
 * so a change to a converter's text format affects every row already on disk.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {
  // This one converter serves five columns (groupId, roomId, sceneId, timerId, scheduleId), so
  // those columns must share one text format.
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

  // Returns every device row whose uid column equals the given uid, one new DeviceEntity per row,
  // in cursor order. No match gives an empty list, never null. The query blocks the calling thread
  // until all rows are read.
  @Override
  public List<DeviceEntity> getAllByCurrentUid(final int uid) {
    // With "select *", the column set follows the table schema. Columns are then looked up by
    // name, so their order in the table does not matter and extra columns are ignored, but a
    // renamed or dropped column makes every call fail.
    final String _sql = "select * from device where uid=?";
    // The statement comes from Room's shared pool and is sized for one bind argument. It must be
    // released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind positions start at 1, not 0.
    int _argIndex = 1;
    // The int uid widens to a long here, so negative values bind unchanged.
    _statement.bindLong(_argIndex, uid);
    // This Room check throws if the blocking query is issued from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The false flag asks Room not to copy the cursor into memory, and no cancellation signal is
    // passed. The cursor therefore stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All column indices are resolved once, before the loop, so each row is read by plain int
      // index. A column name that is absent from the result throws IllegalArgumentException here,
      // before any row is read.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMeshPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "meshPwd");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      // Several column names differ from the entity fields they fill: groupId fills groupIds,
      // roomItems fills roomItemStates, isConfig fills config, isHorizontal fills horizontal, and
      // powerLimitLogs fills powerLimitExceptionBeans. Keep both sides in step when renaming.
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
      // The list is sized to the row count up front, so it never has to grow while rows are added.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceEntity _item;
        _item = new DeviceEntity();
        // dbId is written straight to the field, not through a setter.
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
        // Text columns may hold NULL, and getString then yields null. What the list converter
        // returns for null depends on that converter.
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
        // The key is read as raw bytes. A NULL column gives a null array.
        _tmpDmKey = _cursor.getBlob(_cursorIndexOfDmKey);
        _item.setDmKey(_tmpDmKey);
        final boolean _tmpIsAssociated;
        // Boolean columns are stored as integers. Any non-zero value, such as 1, 2 or -1, reads as
        // true, and only 0 reads as false.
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
        // The battery balance date is read as plain text, with no conversion.
        _item.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        // The short is narrowed to a byte, which keeps only the low 8 bits. A stored 200 reads
        // back as -56, and 300 reads back as 44. Only values in -128..127 survive unchanged.
        _item.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _item.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        final byte _tmpConnectState;
        // The same narrowing applies to the connection state: a stored 255 becomes -1.
        _tmpConnectState = (byte) _cursor.getShort(_cursorIndexOfConnectState);
        _item.setConnectState(_tmpConnectState);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _item.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_18));
        final int _tmpBearer;
        _tmpBearer = _cursor.getInt(_cursorIndexOfBearer);
        _item.setBearer(_tmpBearer);
        final String _tmp_19;
        _tmp_19 = _cursor.getString(_cursorIndexOfIComParameterBean);
        // Despite the method name, this converter's result is passed to setIComParameterBean. The
        // entity's setter type decides what that value is.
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
        // Both version numbers and isHaveMcu are written straight to their fields, not through
        // setters.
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
        // panelModeData is also assigned directly to the field rather than through a setter.
        _item.panelModeData = __panelModeDataConvert.gettingListFromString(_tmp_29);
        final boolean _tmpIsDirection;
        final int _tmp_30;
        _tmp_30 = _cursor.getInt(_cursorIndexOfIsDirection);
        _tmpIsDirection = _tmp_30 != 0;
        _item.setDirection(_tmpIsDirection);
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        // This is the last column read. Every row is fully populated before it is added to the
        // result.
        _item.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmp_31));
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs whether the loop finishes or a column lookup or converter throws. The cursor is
      // closed first because it was opened from the statement, and the statement then goes back to
      // the pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
