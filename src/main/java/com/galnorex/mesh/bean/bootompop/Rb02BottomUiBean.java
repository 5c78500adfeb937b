/*
 * Holds a single-binding panel with one schedule. It keeps the bind flag, icon and name, and the
 * committed hour and minute. The tmp values are edited in the pop window. On/off and enable codes
 * complete the schedule. A new bean starts with the schedule off (1), disabled (0) and on page 0.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

public class Rb02BottomUiBean extends CommonBottomUiBean {

    public boolean isLeftVisiable = true;
    public int rightTvResId = 0;
    public boolean isBinded = false;
    public int bindedIcon;
    public String bindedName;
    public String popSelectPositionStr = "";
    public int imageResOn;
    public String name;
    public int hour;
    public int minute;

    public static final int ADD_TIMER_ON = 0;
    public static final int ADD_TIMER_OFF = 1;

    public static final int ADD_TIMER_DISABLE = 0;
    public static final int ADD_TIMER_ENABLE = 1;

    public boolean isAlreadyAddTimer = false;
    public int addTimerEnable = ADD_TIMER_DISABLE;

    // popwindow 里默认0:00
    public int tmpHour;
    public int tmpMinute;
    public int currentPage = 0;
    /**
     * Schedule 模式开关 0开 1闭
     */
    public int addTimerOnOff = ADD_TIMER_OFF;
    public int tmpAddTimerOnOff = ADD_TIMER_OFF;
    public boolean hideAddTimerBtn = false;
    public DeviceEntity deviceEntity;
}
