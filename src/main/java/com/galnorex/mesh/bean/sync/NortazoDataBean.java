/*
 * Gathers synced records of every kind, from devices, floors and groups to meshes, rooms, scenes,
 * schedules and timers, into one Serializable object with one list per kind. Each nested class is
 * a flat record of public fields. The JsonAdapter annotations on some device fields tie the bean
 * to Gson, which by default maps each JSON key to the field of the same name. Most records carry
 * entityData, passPhrase and a tyDeviceids list of strings; no method here links records by their
 * IDs.
 */
package com.galnorex.mesh.bean.sync;

import com.google.gson.annotations.JsonAdapter;
import com.galnorex.mesh.bean.device.bean.PanguDeviceBean;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibh;
import com.galnorex.mesh.managers.bean.device.intercom.CpeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NortazoDataBean implements Serializable {


    /**
     * Each list starts empty, so a bean made with new never holds a null list.
     */
    public List<NortazoDevice> device = new ArrayList<>();
    public List<NortazoFloor> floor = new ArrayList<>();
    public List<NortazoGroup> group = new ArrayList<>();
    public List<NortazoMesh> mesh = new ArrayList<>();
    public List<NortazoRoom> room = new ArrayList<>();
    public List<NortazoScene> scene = new ArrayList<>();
    public List<NortazoSchedule> schedule = new ArrayList<>();
    public List<NortazoTimer> timer = new ArrayList<>();


    /**
     * Timer entry; hour, min and second are ints here, while NortazoSchedule keeps its date and time
     * parts as strings.
     */
    public static class NortazoTimer implements Serializable {
        /**
         * A timer's time of day is split over hour, min and second as ints, with no date fields.
         */
        public int mgrType;
        public int dbId;
        public boolean enabled;
        public String entityData = "";
        public String passPhrase = "";
        public String timer = "";
        public int timerID;
        public String timerName = "";
        public int hour;
        public int min;
        public int second;
        public boolean state;
        public List<String> tyDeviceids = new ArrayList<>();
    }

    /**
     * Date and time parts default to empty Strings, so a reader must parse them and handle the
     * empty case; repeatType and repeatDateData together describe repetition.
     */
    public static class NortazoSchedule implements Serializable {
        public int mgrType;
        public int dbId;
        public boolean enabled;
        public String endDay = "";
        public String endHour = "";
        public String endMin = "";
        public String endMonth = "";
        public String endSecond = "";
        public String endYear = "";
        public String entityData = "";
        public String passPhrase = "";
        public int repeatType;
        public String repeatDateData = "";
        public int scheduleID;
        public String scheduleName = "";
        public String startDay = "";
        public String startHour = "";
        public String startMin = "";
        public String startMonth = "";
        public String startSecond = "";
        public String startYear = "";
        public List<String> tyDeviceids = new ArrayList<>();
    }

    public static class NortazoScene implements Serializable {
        public int mgrType;
        public int dbId;
        public String entityData = "";
        public String passPhrase = "";
        public String sceneIcon = "";
        public int sceneID;
        public String sceneName = "";
        public int type;
        public List<String> tyDeviceids = new ArrayList<>();
    }

    /**
     * A room refers to its floor only through the int floor, not through a NortazoFloor object.
     */
    public static class NortazoRoom implements Serializable {
        public int dbId;
        public int floor;
        public String entityData = "";
        public String passPhrase = "";
        public String roomName = "";
        public int roomID;
        public int type;
        public int userID;
        public String imageKey = "";
        public String imageData = "";
        public String iconKey = "";
        public List<String> tyDeviceids = new ArrayList<>();
        public String bg = "";
    }

    public static class NortazoFloor implements Serializable {
        public String entityData = "";
        public String passPhrase = "";
        public int floor;
        public int floorID;
        public int userID;
    }

    /**
     * offLineMode starts false, and pid and uid start at 0 like any unset int.
     */
    public static class NortazoMesh implements Serializable {
        public String meshName = "";
        public int pid;
        public String passPhrase = "";
        public int uid;
        public boolean offLineMode = false;
    }

    /**
     * powerState is set to 0 explicitly, the same value an int field gets anyway.
     */
    public static class NortazoGroup implements Serializable {
        public int dbId;
        public String entityData = "";
        public String groupIcon = "";
        public int groupID;
        public String groupName = "";
        public String passPhrase = "";
        public int powerState = 0;
        public int type;
        public int heartbeat_Interval;
        public List<String> tyDeviceids = new ArrayList<>();
    }

    /**
     * Most fields default to 0, false or empty. A few start elsewhere: level at 128, rate at -1,
     * groups as a fixed 32-character digit string, and csrPangu and rsibh as new objects.
     * cpeEntity and roomBindData have no initializer and start null.
     */
    public static class NortazoDevice implements Serializable {

        /**
         * Bind type codes 0 to 4 do not line up with ScheduleTargetType, where scene is 3 rather
         * than 4.
         */
        public static final int KST_RB02_BING_YPTE_DEVICE = 1;//设备
        public static final int KST_RB02_BING_YPTE_GROUP = 2;//组
        public static final int KST_RB02_BING_YPTE_ROOM = 3;//房间
        public static final int KST_RB02_BING_YPTE_SCENE = 4;//场景
        public static final int KST_RB02_BING_YPTE_NULL = 0;//未绑定

        public String appearanceShortname = "";//外观类型
        public int uid = 0;
        public int dbId = 0;
        public String deviceHash = "";
        public int deviceId;
        public String passPhrase = "";
        public String dhmKey = "";
        public String mac = "";
        public String groups = "00010000000000000000000000000000";

        public String icon = "";
        public String name = "";

        public String uuid = "";
        public int uuidHash = 0;
        public int level = 128;
        public int warm = 0;
        public int rate = -1;
        public int powerState = 0;
        public int supports = 0;
        public int r = 0;
        public int g = 0;
        public int b = 0;
        public int dryType = 0;//干结触点  按键类型  drayConactType
        public boolean isConfig = false;//是否 配置  ddsb hgled

        public int type;//设备类型

        public int tempMode = 0;
        public int fanSpeed = 0;

        @JsonAdapter(IntTypeAdapter.class)
        public int fan_state = 0;
        public int temperature = 0;
        public int currentTemperature = 0;
        public int lux = 0;

        public int minLevel = 0;
        public int maxLevel = 0;


        public String bindData = "";

        public CpeEntity cpeEntity;

        public String multiPanelModeData = "";


        //传感器id
        public int sensorID = 0;
        //定时器(小时)天黑 天亮
        public String hoursData = "";
        //(分),定时器天黑 天亮
        public String minsData = "";
        //点亮的按钮 状态 天黑 天亮
        public String statesData = "";

        public String enabelsData = "";

        public int buttonBeep;

        public String remoteHaveTimesData = "";
        public String inputTypesData = "";
        public String lockleftname = "";
        public String lockrightname = "";

        public int leftSocketDelay;
        public int rightSocketDelay;
        public int lockleft;
        public int lockright;
        public int lockPowerleft;
        public int lockPowerright;

        public int activeButtonIdx = 0;//get set点亮按键
        public boolean backLightEnabled = false;//背光使能

        public int blColor_id = 0;

        public int leftBackLight;
        public int rightBackLight;

        public int blBrightness = 0;

        public int delay;
        public int sleepTimer = 0;

        @JsonAdapter(BoolTypeAdapter.class)
        public boolean isHorizontal;
        @JsonAdapter(BoolTypeAdapter.class)
        public boolean isWaringToRemote;

        @JsonAdapter(IntTypeAdapter.class)
        public int isHaveFanLight;

        @JsonAdapter(IntTypeAdapter.class)
        public int isConfigFanLight;
        @JsonAdapter(BoolTypeAdapter.class)
        public boolean fan_light_state;
        public int bleVersion;
        @JsonAdapter(BoolTypeAdapter.class)
        public boolean pptLeftChannelEnabel;
        @JsonAdapter(BoolTypeAdapter.class)
        public boolean pptRightChannelEnabel;
        public String roomBindData;
        public int bindtype;
        public int bindID;

        /**
         * Both nested beans are created up front, so they are not null on a device made with new.
         */
        public PanguDeviceBean.CSRPangu csrPangu = new PanguDeviceBean.CSRPangu();
        public CSRRsibh rsibh = new CSRRsibh();



    }

}
