/*
 * Holds one mesh device's stored record as a mutable, serializable bean: its identifiers, group,
 * room, scene, timer and schedule memberships, hardware details and the last known control values
 * for lamps, power points, fans, thermostats and panels. Most members are plain getters and
 * setters over private fields, while a set of public fields (the tmp, battery and event values) is
 * read and written directly by callers. Only two accessors derive their result: getUuid joins the
 * two stored halves into a UUID, and getIcon adjusts the stored icon name to the orientation held
 * in isHorizontal. Because getIcon depends on isHorizontal, setHorizontal changes what getIcon
 * returns without touching the stored icon.
 */
package com.galnorex.mesh.roomdb.entitys;

import com.calterex.csrmeshdemo2.Constants;
import com.galnorex.mesh.bean.MultiviewSettingBean;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.roomdb.bean.GroupIndexBean;
import com.galnorex.mesh.roomdb.bean.IComParameterBean;
import com.galnorex.mesh.roomdb.bean.Input6SettingBean;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.bean.PowerLimitExceptionBean;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serializing an instance writes every non-transient field, including the lists and the bean
 * objects, so each element and bean type kept here must itself be Serializable or the write fails
 * with NotSerializableException.
 */
public class DeviceEntity implements Serializable {
    /**
     * Public and without an initial value, so it stays 0 until a caller assigns it directly; no
     * accessor reads or writes it.
     */
    public int dbId;
    /**
     * Starts at -1 and keeps that value until setUid is called.
     */
    private int uid = -1;
    private String name;
    private int did;
    /**
     * The array is stored and returned by reference, so changes a caller makes to it after
     * setDmKey or getDmKey are seen by every other holder of this entity.
     */
    private byte[] dmKey;
    private boolean isAssociated;
    private String icon;
    /**
     * Each membership list starts empty, so its getter does not return null unless a setter was
     * given null; the setters replace the list object rather than copying into it.
     */
    private List<Integer> groupIds = new ArrayList<>();
    private List<Integer> roomIds = new ArrayList<>();
    /**
     * Each pair of id list and item-state list (rooms, scenes, timers, schedules) is stored as
     * separate fields, and nothing in this class keeps a pair the same length or in the same
     * order.
     */
    private List<RoomItemState> roomItemStates = new ArrayList<>();
    private List<Integer> sceneId = new ArrayList<>();
    private List<SceneItemState> sceneItemStates = new ArrayList<>();
    private List<Integer> timerId = new ArrayList<>();
    private List<TimerItemState> timerItems = new ArrayList<>();
    private List<Integer> scheduleId = new ArrayList<>();
    private List<ScheduleItemState> scheduleItems = new ArrayList<>();
    private String sceneMsg;
    /**
     * hardwareId, uuidHash, networkId and speed all start at -1, and hardwareAppearance starts at
     * Constants.INVALID_VALUE, until the matching setter is called.
     */
    private int hardwareId = -1;
    private String hardwareName;
    private int hardwareAppearance = Constants.INVALID_VALUE;
    private byte connectState;

    /**
     * Two named values for Supports; setSupports accepts any int, and nothing here checks that
     * Supports holds one of these.
     */
    public static final int SupportsRgb = 0;
    public static final int SupportsCw = 1;
    private int uuidHash = -1;
    private String uuidMsg;
    private int networkId = -1;
    /**
     * Defaults to 2700, the same as ColorTemperatureLow; setColorTemperature stores any value and
     * does not clamp it to the 2700 to 6500 range declared below.
     */
    private int ColorTemperature = 2700;
    private int Supports;
    /**
     * The colour channels and Level start at 0, and their setters store any int without a range
     * check.
     */
    private int Red;
    private int Blue;
    private int Green;
    private int Level;
    private int Power;
    private boolean lampSwitch;

    public boolean isDirection() {
        return isDirection;
    }

    public void setDirection(boolean direction) {
        isDirection = direction;
    }

    /**
     * Starts true, unlike most boolean flags here, which start false.
     */
    private boolean isDirection = true;



    public PanelModeData getPanelModeData() {
        return panelModeData;
    }

    public void setPanelModeData(PanelModeData panelModeData) {
        this.panelModeData = panelModeData;
    }



    /**
     * Public and also reachable through getPanelModeData and setPanelModeData, so a direct write
     * and a setter call replace the same object; it starts as a new PanelModeData rather than
     * null.
     */
    public PanelModeData panelModeData = new PanelModeData();

    public boolean isFanSwitch() {
        return fanSwitch;
    }

    private boolean fanSwitch;
    /**
     * Bounds of the colour temperature range; no code in this class compares ColorTemperature
     * against them.
     */
    public static final int ColorTemperatureLow = 2700;
    public static final int ColorTemperatureHigt = 6500;
    /**
     * Starts at 0; it is an int rather than a boolean, so callers may store values other than 0
     * and 1.
     */
    private int powerLimitEnable;

    public boolean isBackLightEnabled() {
        return backLightEnabled;
    }

    public void setBackLightEnabled(boolean backLightEnabled) {
        this.backLightEnabled = backLightEnabled;
    }

    public boolean isWaringToRemote() {
        return isWaringToRemote;
    }

    public void setWaringToRemote(boolean waringToRemote) {
        isWaringToRemote = waringToRemote;
    }

    public int getLeftBackLight() {
        return leftBackLight;
    }

    public void setLeftBackLight(int leftBackLight) {
        this.leftBackLight = leftBackLight;
    }

    public int getRightBackLight() {
        return rightBackLight;
    }

    public void setRightBackLight(int rightBackLight) {
        this.rightBackLight = rightBackLight;
    }

    public int getBackLightTimeout() {
        return backLightTimeout;
    }

    public void setBackLightTimeout(int backLightTimeout) {
        this.backLightTimeout = backLightTimeout;
    }

    public int getBeep() {
        return beep;
    }

    public void setBeep(int beep) {
        this.beep = beep;
    }

    public int getBackLightColorId() {
        return backLightColorId;
    }

    public void setBackLightColorId(int backLightColorId) {
        this.backLightColorId = backLightColorId;
    }

    public int getBackLightBrightness() {
        return backLightBrightness;
    }

    public void setBackLightBrightness(int backLightBrightness) {
        this.backLightBrightness = backLightBrightness;
    }

    public void setFanSwitch(boolean fanSwitch) {
        this.fanSwitch = fanSwitch;
    }

    public int getFanLastSwitch() {
        return fanLastSwitch;
    }

    public void setFanLastSwitch(int fanLastSwitch) {
        this.fanLastSwitch = fanLastSwitch;
    }

    /**
     * Starts at 1, while fanSwitch itself starts false.
     */
    private int fanLastSwitch = 1;

    /**
     * All three delay times start at 30, and their enable flags, declared next as ints, start at
     * 0.
     */
    private int normalDelayTime = 30, powerpointLeftDelayTime = 30, powerpointRightDelayTime = 30;
    private int normalDelayEnable, powerpointLeftDelayEnable, powerpointRightDelayEnable;
    /**
     * The left and right power point on-off and lock states all start false.
     */
    private boolean powerpointLeftPowerOnOff, powerpointLeftLockOnOff, powerpointRightPowerOnOff, powerpointRightLockOnOff;
    private String mac;
    /**
     * Both halves start at Constants.INVALID_VALUE, so getUuid returns null until both setUuidHigh
     * and setUuidLow have stored other values.
     */
    private long uuidHigh = Constants.INVALID_VALUE;
    private long uuidLow = Constants.INVALID_VALUE;
    private String powerpointRightName, powerpointLeftName;
    /**
     * Starts empty; setMulBindMsg replaces the whole list rather than merging into it.
     */
    private List<MulBindType> mulBindMsg = new ArrayList<>();
    private List<PanguSubDeviceBean> panguSubDevices = new ArrayList<>();
    private int bearer;
    /**
     * Created on construction, so getIComParameterBean returns a usable object unless it is
     * replaced with null.
     */
    private IComParameterBean iComParameterBean = new IComParameterBean();
    /**
     * Starts true, unlike lampSwitch, which starts false.
     */
    private boolean lampIsEnabled = true;
    private String meshPwd;
    /**
     * Starts false; read and written through isWaringToRemote and setWaringToRemote above.
     */
    private boolean isWaringToRemote = false;

    public boolean isLampIsEnabled() {
        return lampIsEnabled;
    }

    public void setLampIsEnabled(boolean lampIsEnabled) {
        this.lampIsEnabled = lampIsEnabled;
    }

    public boolean isLampSwitch() {
        return lampSwitch;
    }

    public void setLampSwitch(boolean lampSwitch) {
        this.lampSwitch = lampSwitch;
    }

    /**
     * Starts at -1 and keeps that value until setSpeed is called.
     */
    private int speed = -1;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public List<ScheduleItemState> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(List<ScheduleItemState> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    public List<SceneItemState> getSceneItemStates() {
        return sceneItemStates;
    }

    public void setSceneItemStates(List<SceneItemState> sceneItemStates) {
        this.sceneItemStates = sceneItemStates;
    }

    public boolean isPowerpointLeftLockOnOff() {
        return powerpointLeftLockOnOff;
    }

    public void setPowerpointLeftLockOnOff(boolean powerpointLeftLockOnOff) {
        this.powerpointLeftLockOnOff = powerpointLeftLockOnOff;
    }

    public boolean isPowerpointLeftPowerOnOff() {
        return powerpointLeftPowerOnOff;
    }

    public void setPowerpointLeftPowerOnOff(boolean powerpointLeftPowerOnOff) {
        this.powerpointLeftPowerOnOff = powerpointLeftPowerOnOff;
    }

    public boolean isPowerpointRightLockOnOff() {
        return powerpointRightLockOnOff;
    }

    public void setPowerpointRightLockOnOff(boolean powerpointRightLockOnOff) {
        this.powerpointRightLockOnOff = powerpointRightLockOnOff;
    }

    public boolean isPowerpointRightPowerOnOff() {
        return powerpointRightPowerOnOff;
    }

    public void setPowerpointRightPowerOnOff(boolean powerpointRightPowerOnOff) {
        this.powerpointRightPowerOnOff = powerpointRightPowerOnOff;
    }

    public int getNormalDelayTime() {
        return normalDelayTime;
    }

    public void setNormalDelayTime(int normalDelayTime) {
        this.normalDelayTime = normalDelayTime;
    }

    public int getNormalDelayEnable() {
        return normalDelayEnable;
    }

    public void setNormalDelayEnable(int normalDelayEnable) {
        this.normalDelayEnable = normalDelayEnable;
    }

    public int getPowerpointLeftDelayTime() {
        return powerpointLeftDelayTime;
    }

    public void setPowerpointLeftDelayTime(int powerpointLeftDelayTime) {
        this.powerpointLeftDelayTime = powerpointLeftDelayTime;
    }

    public int getPowerpointLeftDelayEnable() {
        return powerpointLeftDelayEnable;
    }

    public void setPowerpointLeftDelayEnable(int powerpointLeftDelayEnable) {
        this.powerpointLeftDelayEnable = powerpointLeftDelayEnable;
    }

    public int getPowerpointRightDelayTime() {
        return powerpointRightDelayTime;
    }

    public void setPowerpointRightDelayTime(int powerpointRightDelayTime) {
        this.powerpointRightDelayTime = powerpointRightDelayTime;
    }

    public int getPowerpointRightDelayEnable() {
        return powerpointRightDelayEnable;
    }

    public void setPowerpointRightDelayEnable(int powerpointRightDelayEnable) {
        this.powerpointRightDelayEnable = powerpointRightDelayEnable;
    }

    public String getPowerpointRightName() {
        return powerpointRightName;
    }

    public void setPowerpointRightName(String powerpointRightName) {
        this.powerpointRightName = powerpointRightName;
    }

    public String getPowerpointLeftName() {
        return powerpointLeftName;
    }

    public void setPowerpointLeftName(String powerpointLeftName) {
        this.powerpointLeftName = powerpointLeftName;
    }


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }


    /**
     * The two halves have no separate getters; they are read only inside getUuid.
     */
    public void setUuidHigh(long uuidHigh) {
        this.uuidHigh = uuidHigh;
    }

    public void setUuidLow(long uuidLow) {
        this.uuidLow = uuidLow;
    }

    /**
     * Builds a new UUID on every call, with uuidHigh as the most significant bits and uuidLow as
     * the least. For example, high 1 and low 2 give 00000000-0000-0001-0000-000000000002. If
     * either half still equals Constants.INVALID_VALUE, the result is null, so callers must check
     * for null before using it.
     */
    public UUID getUuid() {
        if (uuidLow != Constants.INVALID_VALUE && uuidHigh != Constants.INVALID_VALUE)
            return new UUID(uuidHigh, uuidLow);
        return null;
    }

    /**
     * Starts empty and is replaced as a whole by setGroupIndexBeans.
     */
    private List<GroupIndexBean> groupIndexBeans = new ArrayList<>();

    public List<GroupIndexBean> getGroupIndexBeans() {
        return groupIndexBeans;
    }

    public void setGroupIndexBeans(List<GroupIndexBean> groupIndexBeans) {
        this.groupIndexBeans = groupIndexBeans;
    }

    public List<MulBindType> getMulBindMsg() {
        return mulBindMsg;
    }

    public void setMulBindMsg(List<MulBindType> mulBindMsg) {
        this.mulBindMsg = mulBindMsg;
    }

    /**
     * Public and four bytes long on creation; callers may assign a different array to it, because
     * nothing here enforces the length.
     */
    public byte[] ipAddress = new byte[4];
    /**
     * Starts at 2 and is returned unchanged by getPowerLimitValue until setPowerLimitValue is
     * called.
     */
    private int powerLimitValue = 2;
    private List<PowerLimitExceptionBean> powerLimitExceptionBeans = new ArrayList<>();
    /**
     * Public version fields start at 0, isHaveMcu at false and panguVersion at an empty string
     * rather than null; none of them has an accessor.
     */
    public int bleSoftWareVersion = 0, mcuSoftWareVersion = 0;
    public boolean isHaveMcu = false;
    public String panguVersion = "";
    private int currentTemperature = 0;
    private int targetTemperature = 0;
    public boolean isSelected = false;
    private int mode = 0;
    private int activeButtonIdx = 0;
    private int temperatureLockNamePosition;
    /**
     * Public byte fields that start at 0 and are read and written by callers directly; this class
     * never reads them.
     */
    public byte batteryBalanceH, batteryBalanceL;
    public byte eveType, eveD0, eveD1, eveD2, eveD3;
    public int tmpCurtainAction;
    /**
     * Public tmp values have no accessors; this class never reads or writes them, so their meaning
     * rests entirely with the callers.
     */
    public boolean tmpLeftPowerOnOff, tmpRightPowerOnOff, tmpfanSwitch, tmpfanLightPower;
    public int tmpfanSpeedVlaue;
    /**
     * Public and starts as null until a caller assigns it.
     */
    public String checkBatteryBalanceDate;


    public int getPowerLimitEnable() {
        return powerLimitEnable;
    }

    public void setPowerLimitEnable(int powerLimitEnable) {
        this.powerLimitEnable = powerLimitEnable;
    }

    public int getPowerLimitValue() {
        return powerLimitValue;
    }

    public void setPowerLimitValue(int powerLimitValue) {
        this.powerLimitValue = powerLimitValue;
    }

    public List<PowerLimitExceptionBean> getPowerLimitExceptionBeans() {
        return powerLimitExceptionBeans;
    }

    public void setPowerLimitExceptionBeans(List<PowerLimitExceptionBean> powerLimitExceptionBeans) {
        this.powerLimitExceptionBeans = powerLimitExceptionBeans;
    }

    public int getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public int getTargetTemperature() {
        return targetTemperature;
    }

    public void setTargetTemperature(int targetTemperature) {
        this.targetTemperature = targetTemperature;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    /**
     * Changes the result of getIcon on its next call, because getIcon checks isHorizontal each
     * time it runs.
     */
    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    private boolean isHorizontal;


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getActiveButtonIdx() {
        return activeButtonIdx;
    }

    public void setActiveButtonIdx(int activeButtonIdx) {
        this.activeButtonIdx = activeButtonIdx;
    }

    public int getTemperatureLockNamePosition() {
        return temperatureLockNamePosition;
    }

    public void setTemperatureLockNamePosition(int temperatureLockNamePosition) {
        this.temperatureLockNamePosition = temperatureLockNamePosition;
    }

    /**
     * Backlight and beep defaults: colour id 0, brightness 0, disabled, timeout 1, beep 1, and
     * left and right backlight both 1.
     */
    private int backLightColorId = 0;
    private int backLightBrightness = 0;
    private boolean backLightEnabled = false;
    private int backLightTimeout = 1;
    private int beep = 1;
    private int leftBackLight = 1;
    private int rightBackLight = 1;
    /**
     * An int that starts at 0; setFanIsFristSet accepts any value.
     */
    private int fanIsFristSet;

    public int getFanIsFristSet() {
        return fanIsFristSet;
    }

    public void setFanIsFristSet(int fanIsFristSet) {
        this.fanIsFristSet = fanIsFristSet;
    }

    /**
     * Numbered 0 to 4; no field in this class stores one of these values, so callers pick which
     * field they apply to.
     */
    public static final int RB02_BING_YPTE_NULL = 0;
    public static final int RB02_BING_YPTE_DEVICE = 1;
    public static final int RB02_BING_YPTE_GROUP = 2;
    public static final int RB02_BING_YPTE_SCENE = 3;
    public static final int RB02_BING_YPTE_ROOM = 4;
    /**
     * Numbered 0 to 3; temperatureFanCoil below is meant to hold one of them, but
     * setTemperatureFanCoil does not check this.
     */
    public static final int FAN_COIL_2_PIP = 0;
    public static final int FAN_COIL_FLOOR_HEATING = 1;
    public static final int FAN_COIL_4_PIP = 2;
    public static final int FAN_COIL_PIP_AND_FLOOR_HEATING = 3;
    /**
     * Defaults to FAN_COIL_4_PIP, which is 2.
     */
    private int temperatureFanCoil = FAN_COIL_4_PIP;
    private boolean isDaliBindScene = false;
    public boolean isDeleteBroScuccess = false;//判断是不是删除操作
    /**
     * Public flag that starts false; this class never reads it.
     */
    public boolean isEnableGroupBroSuccess = false;


    /**
     * Created on construction, so its getter returns a non-null object until a setter passes null.
     */
    private MultiviewSettingBean multiviewSettingBean = new MultiviewSettingBean();


    public int getTemperatureFanCoil() {
        return temperatureFanCoil;
    }

    public void setTemperatureFanCoil(int temperatureFanCoil) {
        this.temperatureFanCoil = temperatureFanCoil;
    }

    public boolean isDaliBindScene() {
        return isDaliBindScene;
    }

    public void setDaliBindScene(boolean daliBindScene) {
        isDaliBindScene = daliBindScene;
    }

    public MultiviewSettingBean getMultiviewSettingBean() {
        return multiviewSettingBean;
    }

    public void setMultiviewSettingBean(MultiviewSettingBean multiviewSettingBean) {
        this.multiviewSettingBean = multiviewSettingBean;
    }

    public Input6SettingBean getInput6SettingBean() {
        return input6SettingBean;
    }

    public void setInput6SettingBean(Input6SettingBean input6SettingBean) {
        this.input6SettingBean = input6SettingBean;
    }

    /**
     * Created on construction like the other setting beans, so getInput6SettingBean does not
     * return null unless it was set to null.
     */
    private Input6SettingBean input6SettingBean = new Input6SettingBean();
    /**
     * Public request counters and tmp values all start at 0; this class never reads them.
     */
    public int packageReq, thermostatReq, tmpMode, tmpSpeed, tmpTargetTemperature, tmpCurrentTemperature, tmpPower;
    /**
     * The tmp selection flags all start false and have no accessors.
     */
    public boolean tmpIsLeftPowerSelect = false;
    public boolean tmpIsOldLeftPowerSelect = false;
    public boolean tmpIsRightPowerSelect = false;
    public boolean tmpIsOldRightPowerSelect = false;

    public int getDryType() {
        return dryType;
    }

    public void setDryType(int dryType) {
        this.dryType = dryType;
    }

    /**
     * Starts at 0; setDryType stores any int.
     */
    private int dryType;

    public boolean isConfig() {
        return isConfig;
    }

    public void setConfig(boolean config) {
        isConfig = config;
    }

    /**
     * Starts false until setConfig is called.
     */
    private boolean isConfig;


    public List<TimerItemState> getTimerItems() {
        return timerItems;
    }

    public void setTimerItems(List<TimerItemState> timerItems) {
        this.timerItems = timerItems;
    }

    public List<PanguSubDeviceBean> getPanguSubDevices() {
        return panguSubDevices;
    }

    public void setPanguSubDevices(List<PanguSubDeviceBean> panguSubDevices) {
        this.panguSubDevices = panguSubDevices;
    }

    public int getBearer() {
        return bearer;
    }

    public void setBearer(int bearer) {
        this.bearer = bearer;
    }

    public String getMeshPwd() {
        return meshPwd;
    }

    public void setMeshPwd(String meshPwd) {
        this.meshPwd = meshPwd;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored icon name, adding or removing a trailing "_h" so that it matches
     * isHorizontal. The stored field itself never changes, so the adjustment is recomputed on
     * every call. Null or empty names are returned unchanged before any string test runs.
     */
    public String getIcon() {
        if (icon == null || icon.isEmpty()) {
            return icon;
        }
        //如果是horizontal特殊处理
        if (isHorizontal && !icon.endsWith("_h") && (icon.contains("bws") || icon.contains("edgy") || icon.contains("hesperus"))) {
            return icon + "_h";
        } else if (!isHorizontal && icon.endsWith("_h") && (icon.contains("bws") || icon.contains("edgy") || icon.contains("hesperus"))) {
            // Because the name ends with "_h", lastIndexOf finds that trailing suffix, so exactly
            // two characters are removed; "hesperus_h_h" becomes "hesperus_h".
            return icon.substring(0, icon.lastIndexOf("_h"));
        } else {
            return icon;
        }
    }

    public IComParameterBean getIComParameterBean() {
        return iComParameterBean;
    }

    public void setIComParameterBean(IComParameterBean iComParameterBean) {
        this.iComParameterBean = iComParameterBean;
    }

    /**
     * Stores the name as given; any "_h" handling happens only when it is read through getIcon.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    public List<Integer> getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(List<Integer> roomIds) {
        this.roomIds = roomIds;
    }

    public List<RoomItemState> getRoomItemStates() {
        return roomItemStates;
    }

    public void setRoomItemStates(List<RoomItemState> roomItemStates) {
        this.roomItemStates = roomItemStates;
    }

    public List<Integer> getSceneId() {
        return sceneId;
    }

    public void setSceneId(List<Integer> sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneMsg() {
        return sceneMsg;
    }

    public void setSceneMsg(String sceneMsg) {
        this.sceneMsg = sceneMsg;
    }

    public List<Integer> getTimerId() {
        return timerId;
    }

    public void setTimerId(List<Integer> timerId) {
        this.timerId = timerId;
    }

    public List<Integer> getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(List<Integer> scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(int hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getHardwareName() {
        return hardwareName;
    }

    public void setHardwareName(String hardwareName) {
        this.hardwareName = hardwareName;
    }

    public int getHardwareAppearance() {
        return hardwareAppearance;
    }

    public void setHardwareAppearance(int hardwareAppearance) {
        this.hardwareAppearance = hardwareAppearance;
    }

    public int getUuidHash() {
        return uuidHash;
    }

    public void setUuidHash(int uuidHash) {
        this.uuidHash = uuidHash;
    }

    public String getUuidMsg() {
        return uuidMsg;
    }

    public void setUuidMsg(String uuidMsg) {
        this.uuidMsg = uuidMsg;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getDmKey() {
        return dmKey;
    }

    public void setDmKey(byte[] dmKey) {
        this.dmKey = dmKey;
    }

    public boolean isAssociated() {
        return isAssociated;
    }

    public void setAssociated(boolean associated) {
        isAssociated = associated;
    }

    /**
     * Returns the stored value as set, which starts at 2700.
     */
    public int getColorTemperature() {
        return ColorTemperature;
    }

    public void setColorTemperature(int colorTemperature) {
        ColorTemperature = colorTemperature;
    }

    public int getSupports() {
        return Supports;
    }

    public void setSupports(int supports) {
        Supports = supports;
    }

    public int getRed() {
        return Red;
    }

    public void setRed(int red) {
        Red = red;
    }

    public int getBlue() {
        return Blue;
    }

    public void setBlue(int blue) {
        Blue = blue;
    }

    public int getGreen() {
        return Green;
    }

    public void setGreen(int green) {
        Green = green;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getPower() {
        return Power;
    }

    public void setPower(int power) {
        Power = power;
    }

    /**
     * Starts at 0, the default for a byte, until setConnectState is called.
     */
    public byte getConnectState() {
        return connectState;
    }

    public void setConnectState(byte connectState) {
        this.connectState = connectState;
    }

}
