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
 * Room implementation of DeviceDao. getById reads one device row and maps its
 * columns onto a DeviceEntity, using the converter fields for list columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {
  // Both the transaction check and the query run against this database.
  private final RoomDatabase __db;

  // One converter instance per type is created with the DAO and reused for every row this DAO
  // reads.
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


  // Looks up one device by did, uid and meshPwd and maps every column of the device table onto a
  // new DeviceEntity, or returns null when nothing matches.
  @Override
  public DeviceEntity getById(final int did, final int uid, final String meshPwd) {
    final String _sql = "select * from device where did=? and uid=? and meshPwd=?";
    final int _argCount = 3;
    // The argument count must equal the number of "?" placeholders in _sql. Adding a condition
    // means raising _argCount and binding the new index.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind indices start at 1 and follow the left-to-right order of the placeholders, so the order
    // is did, then uid, then meshPwd.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, did);
    _argIndex = 2;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 3;
    // A null meshPwd is bound as SQL NULL, and "meshPwd=NULL" is never true in SQLite, so a null
    // password matches no row and the method returns null even when a row with a NULL meshPwd
    // exists.
    if (meshPwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meshPwd);
    }
    // Room's check that this blocking read is not running inside a suspending transaction. It runs
    // before the query so the misuse fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // The false argument leaves the cursor as returned instead of copying it, and null means the
    // query takes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up before the row is read. If any listed column is missing
      // from the result, getColumnIndexOrThrow throws IllegalArgumentException, even when no row
      // matched. Renaming an entity column means changing its string here.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      // The column names here do not always match the field names. "did" feeds the Id index,
      // "groupId" feeds groupIds, "roomId" feeds roomIds and "powerLimitLogs" feeds
      // powerLimitExceptionBeans. Search by the column string, not the field name.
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
      // These capitalised column names (ColorTemperature, Supports, Red, Blue, Green, Level,
      // Power) are looked up exactly as written here.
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
      // The "isHorizontal" column feeds the Horizontal index, and "isHaveMcu" below feeds HaveMcu.
      // The "is" prefix appears only in the column name.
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
      // _result is final and is assigned exactly once, on either the row branch or the no-row
      // branch.
      final DeviceEntity _result;
      // Only the first matching row is mapped. If several rows share did, uid and meshPwd, the
      // rest are ignored, and which one comes first depends on SQLite's row order because the
      // query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        // dbId is written to the field directly rather than through a setter, as are
        // checkBatteryBalanceDate, the two battery balance bytes, both software versions,
        // isHaveMcu and panelModeData further down.
        _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
        _result.setDid(_cursor.getInt(_cursorIndexOfId));
        _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        final String _tmpGroupIds;
        _tmpGroupIds = _cursor.getString(_cursorIndexOfGroupIds);
        // Each list-valued column is stored as a single string and turned back into a list by its
        // converter. getString returns null for an SQL NULL, and that null is passed to the
        // converter as it is.
        _result.setGroupIds(__intListConvert.gettingListFromString(_tmpGroupIds));
        final String _tmpGroupIndexBeans;
        _tmpGroupIndexBeans = _cursor.getString(_cursorIndexOfGroupIndexBeans);
        _result.setGroupIndexBeans(__groupIndexBeanConvert.gettingListFromString(_tmpGroupIndexBeans));
        final String _tmpRoomIds;
        _tmpRoomIds = _cursor.getString(_cursorIndexOfRoomId);
        // The roomId, sceneId, timerId and scheduleId columns all go through the same
        // IntListConvert instance as groupId, so a change to that converter changes all five
        // columns.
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
        // dmKey is read as raw bytes. getBlob returns null for an SQL NULL, and that null is
        // stored on the entity as it is.
        _result.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAssociated);
        // Booleans are stored as integers, and any non-zero value reads as true. A NULL read
        // through getInt gives 0, so it becomes false.
        _result.setAssociated(_tmp != 0);
        _result.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
        _result.setSupports(_cursor.getInt(_cursorIndexOfSupports));
        _result.setRed(_cursor.getInt(_cursorIndexOfRed));
        _result.setBlue(_cursor.getInt(_cursorIndexOfBlue));
        _result.setGreen(_cursor.getInt(_cursorIndexOfGreen));
        _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _result.setPower(_cursor.getInt(_cursorIndexOfPower));
        _result.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
        // The delay-enable, fanIsFristSet and powerLimitEnable columns are passed through as ints
        // rather than converted to booleans, so any stored number reaches the entity unchanged.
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
        _result.checkBatteryBalanceDate = _cursor.getString(_cursorIndexOfCheckBatteryBalanceDate);
        // The column is read as a short and then narrowed to a byte, which keeps only the low 8
        // bits. A stored 200 comes back as -56 and a stored 256 comes back as 0, so values outside
        // -128..127 do not round-trip.
        _result.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
        _result.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
        // connectState is narrowed the same way as the battery balance bytes, so only its low 8
        // bits survive.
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
        // The software versions are read as plain ints with no narrowing, unlike the byte-sized
        // battery fields above.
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
        _result.panelModeData = __panelModeDataConvert.gettingListFromString(_tmpPanelModeData);
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsDirection);
        _result.setDirection(_tmp_14 != 0);
        final String _tmpMultiviewSettingBean;
        _tmpMultiviewSettingBean = _cursor.getString(_cursorIndexOfMultiviewSettingBean);
        // This is the last column mapped. Adding a column to the device table needs both an index
        // lookup above and an assignment here, or it is silently left at the entity's default.
        _result.setMultiviewSettingBean(__multiviewSettingConvert.gettingListFromString(_tmpMultiviewSettingBean));
      } else {
        // No matching row yields null, not an empty entity, so callers must null-check the result.
        _result = null;
      }
      return _result;
    } finally {
      // This runs on every path, including when a column lookup or a converter throws, so the
      // cursor never outlives the call. The cursor is closed before the statement is released.
      _cursor.close();
      // The statement came from RoomSQLiteQuery.acquire and is handed back to Room's shared pool
      // here. Using _statement after this line is not allowed.
      _statement.release();
    }
  }

}
