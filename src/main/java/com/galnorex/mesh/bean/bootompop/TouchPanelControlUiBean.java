/*
 * Holds a touch panel's display state, device entity and per-button schedule state for up to six
 * buttons. The constructor adds addTimeSetA1 to A6 to addTimeSets in order, so list index i and
 * field A(i+1) are the same object. It sets switchCount to 4 and settingHole and currentPage to 0.
 * All six entries exist even when switchCount is 4. Code that loops over addTimeSets instead of
 * switchCount therefore visits two extra buttons.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class TouchPanelControlUiBean extends CommonBottomUiBean {
    public boolean isLeftVisible = false;
    public boolean isHorizontal = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;

    public boolean isHideBindData = false;

    /**
     * Created with the bean, so it stays non-null until a caller replaces it.
     */
    public DeviceEntity deviceEntity = new DeviceEntity();
    /**
     * Starts false, and nothing here ties it to switchCount.
     */
    public boolean isH6CSB = false;
    public int settingHole;
    public List<AddTimeSet> addTimeSets;
    //H6C/SB 4键，H6C/6键
    public int switchCount;

    public AddTimeSet addTimeSetA1 = new AddTimeSet();
    public AddTimeSet addTimeSetA2 = new AddTimeSet();
    public AddTimeSet addTimeSetA3 = new AddTimeSet();
    public AddTimeSet addTimeSetA4 = new AddTimeSet();
    public AddTimeSet addTimeSetA5 = new AddTimeSet();
    public AddTimeSet addTimeSetA6 = new AddTimeSet();

    /**
     * Per-button state. A new entry starts with the schedule off (1) and disabled (0).
     */
    public static class AddTimeSet {
        public static final int ADD_TIMER_ON = 0;
        public static final int ADD_TIMER_OFF = 1;

        public static final int ADD_TIMER_DISABLE = 0;
        public static final int ADD_TIMER_ENABLE = 1;

        public boolean isSelect = false;
        public boolean power = false;
        public boolean isABind = false;
        public int aBindedIcon = 0;
        public String aBindedName;
        public int hour;
        public int minute;

        // popwindow 里默认0:00
        public int tmpHour;
        public int tmpMinute;
        /**
         * 是否隐藏添加按钮
         */
        public boolean hideAddTimerBtn = false;
        /**
         * 是否已经添加定时器
         */
        public boolean isAlreadyAddTimer = false;
        /**
         * Schedule 模式开关 0开 1闭
         */
        public int addTimerOnOff = ADD_TIMER_OFF;
        public int tmpAddTimerOnOff = ADD_TIMER_OFF;

        /**
         * Enable 开关，0 disable  1 enable
         */
        public int addTimerEnable = ADD_TIMER_DISABLE;
        public int dryType = 0;

        public String a2PopSelectPositionStr = "";
    }


    public int currentPage;

    public TouchPanelControlUiBean() {
        addTimeSets = new ArrayList<>();
        addTimeSets.add(addTimeSetA1);
        addTimeSets.add(addTimeSetA2);
        addTimeSets.add(addTimeSetA3);
        addTimeSets.add(addTimeSetA4);
        addTimeSets.add(addTimeSetA5);
        addTimeSets.add(addTimeSetA6);
        currentPage = 0;
        settingHole = 0;
        switchCount = 4;
    }

}
