package com.galnorex.mesh.roomdb.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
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

import io.reactivex.Observable;
import java.util.concurrent.Callable;

/**
 * This class maps rows of the device table to DeviceEntity objects through the DeviceDao
 * interface. Columns holding lists or beans are stored as text and turned back into objects by the
 * converter fields below.
 */
@SuppressWarnings("unchecked")
public final class DeviceDao_Impl implements DeviceDao {
  /**
   * Each converter is created once per DAO and reused for every row and every refresh. The int
   * list converter is shared by the groupId, roomId, sceneId, timerId and scheduleId columns.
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

  @Override
  public Observable<DeviceEntity> getByDbIdObser(final int dbid) {
    final String _sql = "select * from device where dbId=?";
    // The statement reserves exactly one argument slot, matching the single placeholder in the
    // SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite argument indexes start at 1, not 0.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dbid);
    // The observable watches the whole device table, so any write to any device row re-runs the
    // query, not just writes to the row with this dbId. The false argument means the read is not
    // wrapped in a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"device"}, new Callable<DeviceEntity>() {
      // The statement is released only when this callable is garbage collected, not after a query.
      // The observable re-runs call() every time the device table changes, and each run binds the
      // same statement again. Releasing it after the first run would leave later refreshes with a
      // returned query object.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public DeviceEntity call() throws Exception {
        // The false argument means the cursor is not first copied into a separate window, and null
        // means no cancellation signal is passed, so this query cannot be cancelled once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All column positions are resolved by name before the row is read. A column missing
          // from the result set makes this throw IllegalArgumentException instead of reading the
          // wrong column. The names are matched exactly as written here, including the capitalised
          // ones such as "ColorTemperature" and "Red".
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
          // Only the first matching row is read. Any further rows the query returns are ignored.
          if(_cursor.moveToFirst()) {
            _result = new DeviceEntity();
            // dbId, checkBatteryBalanceDate, the battery balance bytes, the software versions,
            // isHaveMcu and panelModeData are written straight to fields, while everything else
            // goes through setters. Any logic a setter adds does not run for those fields.
            _result.dbId = _cursor.getInt(_cursorIndexOfDbId);
            _result.setDid(_cursor.getInt(_cursorIndexOfDid));
            _result.setMeshPwd(_cursor.getString(_cursorIndexOfMeshPwd));
            _result.setName(_cursor.getString(_cursorIndexOfName));
            _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
            _result.setUid(_cursor.getInt(_cursorIndexOfUid));
            final String _tmp;
            // getString returns null for a NULL column, and that null is handed to the converter
            // unchanged. The same holds for every converted text column below.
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
            // getBlob returns null for a NULL column, so the entity may hold a null key.
            _result.setDmKey(_cursor.getBlob(_cursorIndexOfDmKey));
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsAssociated);
            // Booleans are stored as integers: any nonzero value reads as true. A NULL column
            // reads as 0 from getInt and therefore as false.
            _result.setAssociated(_tmp_10 != 0);
            _result.setColorTemperature(_cursor.getInt(_cursorIndexOfColorTemperature));
            _result.setSupports(_cursor.getInt(_cursorIndexOfSupports));
            _result.setRed(_cursor.getInt(_cursorIndexOfRed));
            _result.setBlue(_cursor.getInt(_cursorIndexOfBlue));
            _result.setGreen(_cursor.getInt(_cursorIndexOfGreen));
            _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
            _result.setPower(_cursor.getInt(_cursorIndexOfPower));
            _result.setNormalDelayTime(_cursor.getInt(_cursorIndexOfNormalDelayTime));
            // normalDelayEnable is kept as an int and is not converted to a boolean, unlike the
            // lock and power flags. The entity receives the raw stored value. The same applies to
            // the delay-enable, fanLastSwitch, fanIsFristSet and powerLimitEnable columns.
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
            // The column is read as a short and narrowed to a byte, so stored values outside
            // -128..127 wrap. For example, 200 reads back as -56 and 300 as 44.
            _result.batteryBalanceH = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceH);
            _result.batteryBalanceL = (byte) _cursor.getShort(_cursorIndexOfBatteryBalanceL);
            // The same short-to-byte narrowing applies here: a stored 255 reads back as -1.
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
            // isHaveMcu follows the same nonzero-is-true rule but is assigned to the field
            // directly.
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
            // When no row matches, the callable returns null. RxJava 2 does not allow null items,
            // and RxRoom wraps the callable so that a null result produces no emission for that
            // refresh. Subscribers therefore see nothing, rather than an error, while the device
            // is absent, and receive an item again once the row appears.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed even when a converter or getter throws partway through, so a
          // failed refresh does not leak it. The statement itself stays alive for the next
          // refresh.
          _cursor.close();
        }
      }
    });
  }
}
