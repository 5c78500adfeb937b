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
 * Maps rows of the device table to DeviceEntity objects. Each converter is created once per DAO
 * instance and reused for every row and column it handles.
 */
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * One instance serves four columns: groupId, roomId, sceneId, timerId and scheduleId all decode
   * through it.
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

  /**
   * The database every query in this class runs against.
   */
  private final RoomDatabase __db;

  @Override
  public List<DeviceEntity> getAll(final int uid, final String meshPwd) {
    final String _sql = "select * from device where uid=? and meshPwd=?";
    // The argument count passed here must equal the number of "?" placeholders in _sql. Adding a
    // filter means raising it and binding the new index.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 2;
    // A null meshPwd is bound as SQL NULL, and "meshPwd = NULL" is never true in SQLite, so a null
    // password always yields an empty list, even for rows whose meshPwd is NULL.
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    // Room rejects this blocking read when it is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // With false, the cursor is used directly instead of being copied into memory first, so it
    // stays open until the finally block. The null argument means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column is looked up once, before the row loop. Because the query is "select *", a
      // table lacking any of these columns makes the whole read throw, not just that field.
      // Several column names differ from the property they fill (groupId, roomItems,
      // powerLimitLogs, networkId), so renaming either side means editing the matching string
      // here.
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
      // The powerLimitLogs column fills powerLimitExceptionBeans.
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
      // Presizing from getCount avoids regrowth. The loop still adds exactly one entity per row it
      // visits.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceEntity _item;
        // A fresh entity per row, so entries in the result never share state.
        _item = new DeviceEntity();
        // dbId is assigned to the field directly rather than through a setter, unlike most
        // columns. checkBatteryBalanceDate, the battery bytes, the version fields, isHaveMcu and
        // panelModeData are handled the same way.
        _item.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _item.setDid(_cursor.getInt(_cursorIndexOfDid));
        _item.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupIds);
        // The raw column text, which may be null, is handed to the converter unchanged. How null
        // or malformed text becomes a list is decided by the converter alone.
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
        // The sceneId, timerId and scheduleId columns reuse the int-list converter used for
        // groupId and roomId.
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
        // The key is copied as raw bytes. A NULL column gives a null array.
        _item.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfAssociated);
        // Any nonzero stored value reads as true, not only 1. Every other boolean column below
        // follows the same rule.
        _item.setAssociated(_tmp_10 != 0);
        _item.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _item.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _item.setRed(_cursor.getInt(_cursorIndexOfRed));
        _item.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _item.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setPower(_cursor.getInt(_cursorIndexOfPower));
        _item.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        // Delay and limit "enable" columns, and fanIsFristSet, are kept as raw ints rather than
        // turned into booleans. Values other than 0 and 1 reach the entity unchanged.
        _item.setNormalDelayEnable(_cursor.getInt(_cursorIndexOfNormalDelayEnable));
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfPowerpointLeftLockOnOff);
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
        // The high byte is read as a short and narrowed to a byte, which keeps only the low 8
        // bits. A stored 200 comes back as -56, and 300 as 44. Negative bytes written earlier
        // round-trip unchanged.
        _tmp_24 = (byte) (_cursor.getShort(_cursorIndexOfBatteryBalanceH));
        _item.batteryBalanceH = _tmp_24;
        final byte _tmp_25;
        _tmp_25 = (byte) (_cursor.getShort(_cursorIndexOfBatteryBalanceL));
        _item.batteryBalanceL = _tmp_25;
        // connectState is narrowed the same way as the battery balance bytes: only the low 8 bits
        // of the stored value survive.
        _item.setConnectState((byte) (_cursor.getShort(_cursorIndexOfConnectState)));
        final String _tmp_26;
        _tmp_26 = _cursor.getString(_cursorIndexOfPanguSubDevices);
        _item.setPanguSubDevices(__panguSubDevListConvert.gettingListFromString(_tmp_26));
        _item.setBearer(_cursor.getInt(_cursorIndexOfBearer));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfIComParameterBean);
        // The column text goes through the converter's list-parsing method, whatever the shape of
        // the bean it yields.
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
        // Set as a field, bypassing any setter logic the entity may define.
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
      // A result with no rows leaves this as an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

}
