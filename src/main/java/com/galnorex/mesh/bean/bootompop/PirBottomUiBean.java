/*
 * Holds a two-input panel: bind state, icon and name for A1 and A2, one timer set per input, and
 * the input being edited. The constructor adds addTimeSetA1 and then addTimeSetA2 to addTimeSets.
 * List index 0 is A1 and index 1 is A2, which matches SETTING_HOLD_A1 (0) and SETTING_HOLD_A2 (1).
 * setByPosition writes one side's bind fields.
 */
package com.galnorex.mesh.bean.bootompop;

import java.util.ArrayList;
import java.util.List;

public class PirBottomUiBean extends CommonBottomUiBean {

    public boolean isLeftVisible = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;

    public boolean isA1Bind = false;
    public boolean isA2Bind = false;

    public int a1BindedIcon;
    public String a1BindedName;
    public String a2PopSelectPositionStr = "";
    public String a1PopSelectPositionStr = "";
    public int a2BindedIcon;
    public String a2BindedName;
    public int settingHole;

    /**
     * Static and non-final, so these values are shared by all instances and can be reassigned.
     * SETTING_HOLD_A1 takes the default 0.
     */
    public static int SETTING_HOLD_A2 = 1;
    public static int SETTING_HOLD_A1;

    public List<AddTimeSet> addTimeSets;
    public AddTimeSet addTimeSetA1 = new AddTimeSet();
    public AddTimeSet addTimeSetA2 = new AddTimeSet();

    public int currentPage;

    public PirBottomUiBean() {
        addTimeSets = new ArrayList<>();
        addTimeSets.add(addTimeSetA1);
        addTimeSets.add(addTimeSetA2);
        currentPage = 0;
        // Editing starts on A2, not A1.
        settingHole = SETTING_HOLD_A2;
    }

    /**
     * Unlike the timer entries of the other panels, addTimerEnable here starts as
     * ADD_TIMER_ENABLE.
     */
    public static class AddTimeSet {
        public static final int ADD_TIMER_ON = 0;
        public static final int ADD_TIMER_OFF = 1;

        public static final int ADD_TIMER_DISABLE = 0;
        public static final int ADD_TIMER_ENABLE = 1;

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
        public int addTimerEnable = ADD_TIMER_ENABLE;
        public int dryType = 0;

    }

    /**
     * Position 1 writes the A2 fields. Any other value, including 0 or an out-of-range number,
     * writes the A1 fields.
     */
    public void setByPosition(int position, boolean isBind, int iconRes, String name) {
        if (position == 1) {
            this.isA2Bind = isBind;
            this.a2BindedIcon = iconRes;
            this.a2BindedName = name;
        } else {
            this.isA1Bind = isBind;
            this.a1BindedIcon = iconRes;
            this.a1BindedName = name;
        }
    }
}
