package com.galnorex.mesh.bean.sync;

import com.galnorex.mesh.bean.PanelModeData;

import java.io.Serializable;

/**
 * State of one device as kept in a scene or group. Every field has a default, so a field that was
 * never set still reads a defined value.
 */
public class NortazoStateDevice implements Serializable {
    /**
     * Starts at -1 rather than 0, so an unset index is not the same as index 0.
     */
    public int groupIndex=-1;
    public int deviceId;

    public boolean fan_light_state;
    public int fan_state;

//温控与编程时间设置
    public boolean pptLeftChannelEnabel;//左
    public boolean pptRightChannelEnabel;//右
    public int tempMode=0;//工作模式 in 0 Normal, 1 Heating, 2 Cooling, 3 LeftHeat, 4 LeftCool, 5 RightHeat, 6 RightCool
    public int temperature;//温度 单位摄氏度
    public int supports;//安全锁   bit0-入门禁 bit1-退门禁 bit2-窗口
    public int lockPowerleft;//左按键锁定 限定开关 0-null 1-限定开启 2-限定关闭
    public int lockPowerright;//右按键锁定 限定开关 0-null 1-限定开启 2-限定关闭

    public int warm;
    public int powerState;
    public int level = 125;

    public int tempSpeed;//主要用于触发了包含该scene的program之后的，风速显示

    public int fanSpeed;

    /**
     * 倒计时 百位数为状态位:0/1:left right
     */
    public int rate = -1;

    public String appearanceShortname="";
    /**
     * Number rather than float, so a position can hold an integer or a decimal. Both start at 50.
     */
    public Number itemX = 50;
    public Number itemY = 50;

    public int r = 125;
    public int g = 125;
    public int b = 125;

    public int curtainAction = 1;

    public PanelModeData panelModeData = new PanelModeData();
}
