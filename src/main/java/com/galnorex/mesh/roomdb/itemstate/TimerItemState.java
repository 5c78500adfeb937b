/*
 * Holds the per-device values saved for one timer entry: fan, left and right powerpoint outlets,
 * curtain, raw event bytes and panel mode data. Unlike the scene and schedule states it has no
 * thermostat fields, and it carries tid instead of sid.
 */
package com.galnorex.mesh.roomdb.itemstate;

import com.galnorex.mesh.bean.PanelModeData;

import java.io.Serializable;

public class TimerItemState implements Serializable {

    /**
     * fan
     */
    public boolean fanSwitch = false;
    public int fanSpeedVlaue = 0;
    public boolean fanLightPower = false;
    public boolean isFanCheckLocalSpeedValue = false;

    /**
     * powerpoint left
     */
    public boolean isLeftPowerSelect = false;
    public boolean powerpointLeftPowerOnOff;
    public boolean powerpointLeftLockOnOff;
    /**
     * Starts at 1; all other ints and bytes here start at 0.
     */
    public int curtainAction = 1;
    /**
     * powerpoint right
     */
    public boolean isRightPowerSelect = false;
    public boolean powerpointRightPowerOnOff;
    public boolean powerpointRightLockOnOff;

    public byte eveType;
    public byte eveD0;
    public byte eveD1;
    public byte eveD2;
    public byte eveD3;
    public int tid;

    // panel mode
    public PanelModeData panelModeData = new PanelModeData();
}
