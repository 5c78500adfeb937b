/*
 * Plain mutable holder for one module's UI state: power and selection flags, image resource ids
 * for on, off and their selected variants, colour and level values, and a PanelModeData for the
 * panel channels.
 */
package com.galnorex.mesh.bean;

public class AllModuleTypeUiBean {
    public String name;
    public int entityId;
    public int imageResOn;
    public int imageResOff;
    public boolean isOn;
    public boolean isSelected;
    public boolean isSchedule;

    public int imageResSelected;
    public int imageResOffSelected;

    public boolean isLeftPowerSelect = false;
    public boolean isRightPowerSelect = false;
    //防止双击点击频率太频繁，使用新增一个时间值
    public long lastTime = 0l;

    //smart blend
    public int Blue;
    public int Green;
    public int Level;
    public int Red;
    public int Supports;
    //ck
    public int ColorTemperature;
    public int speed;
    //panelmode
    public PanelModeData panelModeData = new PanelModeData();
}
