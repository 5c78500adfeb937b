/*
 * Keeps per-button schedule state for a four-key control panel. The constructor places the four
 * AddTimeSet fields A1 to A4 into addTimeSets in that order. List index i and field A(i+1) are
 * therefore the same object, and an edit through either shows in both. settingHole and currentPage
 * start at 0, and switchCount starts at 4.
 */
package com.galnorex.mesh.bean.bootompop;

import java.util.ArrayList;
import java.util.List;

public class D3CCTControlUiBean extends CommonBottomUiBean {

    public boolean isHorizontal = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;
    public int settingHole;
    /**
     * Filled in the constructor. Replacing an addTimeSetA field afterwards would leave the list
     * still holding the old object, so the two views would drift apart.
     */
    public List<AddTimeSet> addTimeSets;
    public AddTimeSet addTimeSetA1 = new AddTimeSet();
    public AddTimeSet addTimeSetA2 = new AddTimeSet();
    public AddTimeSet addTimeSetA3 = new AddTimeSet();
    public AddTimeSet addTimeSetA4 = new AddTimeSet();

    public int currentPage;

    public int switchCount;

    public D3CCTControlUiBean() {
        addTimeSets = new ArrayList<>();
        addTimeSets.add(addTimeSetA1);
        addTimeSets.add(addTimeSetA2);
        addTimeSets.add(addTimeSetA3);
        addTimeSets.add(addTimeSetA4);
        currentPage = 0;
        settingHole = 0;
        switchCount = 4;
    }

    /**
     * Schedule and bind state for one button. addTimerOnOff uses 0 for on and 1 for off, and a new
     * entry starts off and disabled.
     */
    public static class AddTimeSet {

        public String a2PopSelectPositionStr = "";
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

    }
}
