/*
 * Carries the state of one schedule while it is added or edited, with each edited value paired
 * with an old twin. copy() writes the current name, device type, repeat, hours and dates into the
 * old fields. isModifyName() and isModifyTime() compare the two sets, so copy() must run after the
 * loaded values are in place and before edits begin. The device, group and scene selection is not
 * touched by copy(); instead, recoveryOld() refills oldDeviceGroupScene from tempDeviceGroupScene.
 */
package com.galnorex.mesh.bean.schedule;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScheduleTotalBean implements Serializable {

    public int fragmentEnterType = FragmentEnterType.ADD;

    public String name = "";
    public String oldName = "";

    public HourMinuteAm startHm = new HourMinuteAm();
    public HourMinuteAm stopHm = new HourMinuteAm();

    public HourMinuteAm oldStartHm = new HourMinuteAm();
    public HourMinuteAm oldStopHm = new HourMinuteAm();

    /*星期*/
    public byte repeat = 0x7f;
    /**
     * Both default to 0x7f, the low seven bits set, so a fresh bean shows no repeat change.
     */
    public byte oldRepeat = 0x7f;
    public YearMonthDay startYmd = new YearMonthDay();
    public YearMonthDay stopYmd = new YearMonthDay();
    public YearMonthDay oldStartYmd = new YearMonthDay();
    public YearMonthDay oldStopYmd = new YearMonthDay();
    public DeviceGroupScene deviceGroupScene = new DeviceGroupScene();
    public DeviceGroupScene oldDeviceGroupScene = new DeviceGroupScene();
    /**
     * Read here only by recoveryOld(), which copies its entries into oldDeviceGroupScene.
     */
    public DeviceGroupScene tempDeviceGroupScene = new DeviceGroupScene();//临时存储

    public EveContent eveContent = new EveContent();
    public boolean isModifyMode = false;
    public boolean isRepeat = false;
    public Map<String, SceneEntity> sceneNameMap = new LinkedHashMap<>();

    public int DeviceType = 0;
    public int oldDeviceType = 0;

    /*任务Map*/
    public HashMap<String, HashMap<String, Object>> taskMap = new LinkedHashMap<>();

    public List<String> calendarSelected = new ArrayList<>();

    public SceneBean sceneBean = null;


    public int scheduleId;


    public ScheduleTotalBean() {
    }


    /**
     * Five raw bytes, all zero by default, with no old twin; neither copy() nor isModifyTime()
     * looks at them.
     */
    public static class EveContent implements Serializable {
        public byte eve_type = (byte) 0;
        public byte eveD0 = (byte) 0;
        public byte eveD1 = (byte) 0;
        public byte eveD2 = (byte) 0;
        public byte eveD3 = (byte) 0;
    }

    /**
     * amOrPm is AM (0) or PM (1), and h and m default to 0. isModifyTime() compares all three, so
     * the same h and m with a different amOrPm counts as a change.
     */
    public static class HourMinuteAm implements Serializable {
        public static final int AM = 0;
        public static final int PM = 1;
        public int amOrPm = AM;

        public int h;
        public int m;
    }

    /**
     * Every part starts at -1, so two dates that were never set compare equal in isModifyTime().
     */
    public static class YearMonthDay implements Serializable {
        public int year = -1;
        public int month = -1;
        public int day = -1;
    }

    /**
     * Lists start empty rather than null, so recoveryOld() can clear and fill them on a new bean.
     */
    public static class DeviceGroupScene implements Serializable {
        public ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
        public ArrayList<GroupEntity> groupEntities = new ArrayList<>();
        public ArrayList<SceneEntity> sceneEntities = new ArrayList<>();
    }

    /**
     * ADD (0) is the default of fragmentEnterType; EDIT is 1.
     */
    public static class FragmentEnterType implements Serializable {
        public static final int ADD = 0;
        public static final int EDIT = 1;
    }

    /**
     * Clearing each old list before addAll makes the result equal the temp lists instead of piling
     * onto earlier entries. The same entity objects end up in both lists, since addAll copies
     * references.
     */
    public void recoveryOld() {
        oldDeviceGroupScene.deviceEntities.clear();
        oldDeviceGroupScene.groupEntities.clear();
        oldDeviceGroupScene.sceneEntities.clear();
        oldDeviceGroupScene.deviceEntities.addAll(tempDeviceGroupScene.deviceEntities);
        oldDeviceGroupScene.groupEntities.addAll(tempDeviceGroupScene.groupEntities);
        oldDeviceGroupScene.sceneEntities.addAll(tempDeviceGroupScene.sceneEntities);
    }

    /**
     * Copies field by field into the existing old objects instead of sharing references, so later
     * edits to startHm or startYmd do not show up in the old values.
     */
    public void copy() {
        oldDeviceType = DeviceType;
        oldName = name;
        oldRepeat = repeat;
        //开始
        oldStartHm.h = startHm.h;
        oldStartHm.m = startHm.m;
        oldStartHm.amOrPm = startHm.amOrPm;
        //结束
        oldStopHm.h = stopHm.h;
        oldStopHm.m = stopHm.m;
        oldStopHm.amOrPm = stopHm.amOrPm;


        //开始
        oldStartYmd.year = startYmd.year;
        oldStartYmd.month = startYmd.month;
        oldStartYmd.day = startYmd.day;
        //结束
        oldStopYmd.year = stopYmd.year;
        oldStopYmd.month = stopYmd.month;
        oldStopYmd.day = stopYmd.day;
    }

    public boolean isModifyName() {
        return !oldName.equals(name);
    }

    /**
     * True if any of 13 values differs: repeat, the three fields of each HourMinuteAm and the
     * three of each YearMonthDay. Name and device type are not checked. Changing only stopHm.m
     * from 30 to 45 makes it true.
     */
    public boolean isModifyTime() {
        return (!(oldRepeat == repeat) ||
                !(oldStartHm.h == startHm.h) ||
                !(oldStartHm.m == startHm.m) ||
                !(oldStartHm.amOrPm == startHm.amOrPm) ||
                !(oldStopHm.h == stopHm.h) ||
                !(oldStopHm.m == stopHm.m) ||
                !(oldStopHm.amOrPm == stopHm.amOrPm) ||
                !(oldStartYmd.year == startYmd.year) ||
                !(oldStartYmd.month == startYmd.month) ||
                !(oldStartYmd.day == startYmd.day) ||
                !(oldStopYmd.year == stopYmd.year) ||
                !(oldStopYmd.month == stopYmd.month) ||
                !(oldStopYmd.day == stopYmd.day)
        );
    }

}
