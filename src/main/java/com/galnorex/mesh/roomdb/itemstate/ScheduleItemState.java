/*
 * Holds the per-device values saved for one schedule entry, with the same fields and defaults as
 * SceneItemState: fan, left and right powerpoint outlets, curtain, thermostat, raw event bytes,
 * sid and panel mode data.
 */
package com.galnorex.mesh.roomdb.itemstate;

import com.galnorex.mesh.bean.PanelModeData;

import java.io.Serializable;

public class ScheduleItemState implements Serializable {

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
     * Starts at 1 like the scene version, while the other ints start at 0.
     */
    public int curtainAction = 1;

    /**
     * powerpoint right
     */
    public boolean isRightPowerSelect = false;
    public boolean powerpointRightPowerOnOff;
    public boolean powerpointRightLockOnOff;

    /* thermostat  */
    public int mode = 0;
    public int speed = 0;
    public int targetTemperature = 0;
    public int currentTemperature = 0;
    public int power = 0;

    public byte eveType;
    public byte eveD0;
    public byte eveD1;
    public byte eveD2;
    public byte eveD3;
    /**
     * Starts at 0 until it is assigned; the event bytes do the same.
     */
    public int sid;

    // panel mode
    public PanelModeData panelModeData = new PanelModeData();
}
