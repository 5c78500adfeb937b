/*
 * Carries curtain panel state: which side buttons show, whether pause can be pressed, a step
 * counter recording where a push-pause sequence stands, the command type to send, and the device
 * entity it targets.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

public class CurtainBottomUiBean extends CommonBottomUiBean {

    public boolean isLeftVisiable = false;
    public boolean isRightVisible = false;
    public boolean isPauseCanClick = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;
    /*当窗帘推动窗帘，开窗暂停时候的窗帘的状态，用于记录窗帘处于什么状态*/
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;

    /**
     * Starts at STEP_0, and nothing here limits it to the STEP_ constants, so callers keep it in
     * range.
     */
    public int step = 0;

    /**
     * These codes match the curtainAction Javadoc below, and the default of 1 equals CURTAIN_OPEN.
     */
    public static final int CURTAIN_OPEN = 1;
    public static final int CURTAIN_CLOSE = 2;
    public static final int CURTAIN_P75 = 3;
    public static final int CURTAIN_P50 = 4;
    public static final int CURTAIN_P25 = 5;
    /**
     * 窗帘命令类型
     * 1 开
     * 2 关
     * 3 75%位
     * 4 50%位
     * 5 25%位
     */
    public int curtainAction = 1;
    public DeviceEntity deviceEntity;
}
