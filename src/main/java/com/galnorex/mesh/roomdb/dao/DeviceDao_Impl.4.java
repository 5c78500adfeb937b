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
 * Room implementation of {@link DeviceDao}: reads each stored column of the device table and
 * converts the serialized list columns back into their typed values.
 */
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * This is the database every query in this DAO runs against.
   */
  private final RoomDatabase __db;

  /**
   * Converters are created once per DAO instance and reused for every row this DAO reads.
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

  @Override
  public DeviceEntity getByHardwareId(final int hardwareId) {
    // select * returns every column of the device table, which is why each column below is located
    // by name rather than by position. The table's column order can therefore change without
    // affecting this method, but no column read here may be dropped.
    final String _sql = "select * from device where hardwareId=?";
    // The statement comes from Room's pool and is sized for exactly one bind argument. Every
    // acquire must be matched by the release in the finally block, or pooled statements are lost.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind indexes are 1-based and correspond to the single ? in the SQL.
    int _argIndex = 1;
    // The int argument is widened to a long for binding, so a negative hardwareId is bound as the
    // same negative value.
    _statement.bindLong(_argIndex, hardwareId);
    // This throws IllegalStateException if a suspending transaction is open, since this blocking
    // read must not run inside one.
    __db.assertNotSuspendingTransaction();
    // The cursor is queried directly rather than copied (false) and with no cancellation signal.
    // It therefore stays bound to the database until it is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up before moveToFirst, so a missing column throws
      // IllegalArgumentException even when no row matches the hardwareId. Several column names
      // differ from the entity property they fill. "groupId" feeds groupIds, "roomId" feeds
      // roomIds, "roomItems" feeds roomItemStates and "powerLimitLogs" feeds the power limit
      // exception beans. Renaming either side alone breaks this method.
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
      // The result is final and assigned in exactly one branch, so the compiler guarantees it is
      // set before the return.
      final DeviceEntity _result;
      // Only the first row is read. If several devices share this hardwareId, the rest are
      // ignored, and the query has no ORDER BY to fix which one comes first.
      if(_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        // dbId, checkBatteryBalanceDate, the battery balance bytes, both software versions,
        // isHaveMcu and panelModeData are assigned straight to fields. Every other column goes
        // through a setter, so any logic inside those setters runs while the row is being loaded.
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        final int _tmpDid;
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
        // Serialized text columns are read as strings and handed to a converter. A SQL NULL column
        // reaches the converter as null. The single IntListConvert instance decodes the group,
        // room, scene, timer and schedule id lists alike.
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
        // The key is read as raw bytes exactly as stored, and a NULL column yields null here.
        _tmpDmKey = _cursor.getBlob(_cursorIndexOfDmKey);
        _result.setDmKey(_tmpDmKey);
        final boolean _tmpAssociated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAssociated);
        // Booleans are stored as integers, and any nonzero value reads as true. A stored 2 or -1
        // gives true just as 1 does.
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
        // normalDelayEnable stays an int rather than becoming a boolean, so values other than 0
        // and 1 pass through unchanged. The powerpoint delay enables, fanIsFristSet and
        // powerLimitEnable are handled the same way.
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
        // The date is kept as the stored text, and no parsing or validation happens here.
        _result.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        // The column is read as a short and then narrowed to a byte, so only the low eight bits
        // survive. A stored 200 comes back as -56 and a stored 256 as 0. Values in -128..127 come
        // back unchanged.
        _result.batteryBalanceH = (byte)_cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _result.batteryBalanceL = (byte)_cursor.getShort(_cursorIndexOfBatteryBalanceL);
        final byte _tmpConnectState;
        // This uses the same short-to-byte narrowing as the battery balance bytes. A connect state
        // outside -128..127 wraps before it reaches setConnectState, for example 300 becomes 44.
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
        // When no row matches, the method returns null rather than an empty entity, so callers
        // must check the result before using it.
        _result = null;
      }
      // The finally block runs before this value reaches the caller, so the cursor is already
      // closed and the statement released when the caller sees it.
      return _result;
    } finally {
      // The cursor is closed in finally, so it is freed whether a row was found, no row matched,
      // or mapping failed midway.
      _cursor.close();
      // This returns the statement acquired above to Room's shared pool, so it must not be used
      // after this line. Because it sits in the finally block, the release also happens when a
      // column lookup or a converter throws part way through the row.
      _statement.release();
    }
  }
}
