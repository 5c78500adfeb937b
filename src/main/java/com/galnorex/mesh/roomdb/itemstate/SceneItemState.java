/*
 * Holds the per-device values saved for one scene entry, with fields for a powerpoint's left and
 * right outlets, a curtain, a fan, a thermostat, a raw event (type plus four data bytes), a scene
 * id and panel mode data.
 */
package com.galnorex.mesh.roomdb.itemstate;

import com.galnorex.mesh.bean.PanelModeData;

import java.io.Serializable;

public class SceneItemState implements Serializable {

    /**
     * powerpoint left
     */
    public boolean isLeftPowerSelect = false;
    /**
     * Booleans with no initializer start false, and the event bytes and sid start at 0.
     */
    public boolean powerpointLeftPowerOnOff;
    public boolean powerpointLeftLockOnOff;
    /**
     * The only int that starts at 1 rather than 0.
     */
    public int curtainAction = 1;
    /**
     * fan
     */
    public boolean fanSwitch = false;
    public int fanSpeedVlaue = 0;
    public boolean fanLightPower = false;
    public boolean isFanCheckLocalSpeedValue = false;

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
    public int sid;

    // panel mode
    public PanelModeData panelModeData = new PanelModeData();
}
