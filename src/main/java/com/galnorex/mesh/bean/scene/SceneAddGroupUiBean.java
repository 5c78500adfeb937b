/*
 * Public-field holder for one group entry in a scene, parallel to the device bean: its
 * GroupEntity, name, icon IDs, selection flags, colour and level values, power point sides,
 * curtain action, fan settings and mode panel.
 */
package com.galnorex.mesh.bean.scene;

import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.data2ui.SceneDataContent;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SceneAddGroupUiBean {
    public GroupEntity entity;
    /**
     * Starts at TYPE_NONE; TYPE_SWITCH_SLIM_RELAY is the only other value.
     */
    public SceneSelectGroupType sceneSelectGroupType = SceneSelectGroupType.TYPE_NONE;
    public int DeviceType = 0;
    public boolean isOn;

    public SceneDataContent sceneDataContent;

    /**
     * Built as LinkedHashMap behind a HashMap type, so the outer keys iterate in insertion order.
     */
    public HashMap<String, HashMap<String, Object>> taskMap
            = new LinkedHashMap<String, HashMap<String, Object>>();

    public String name;
    public boolean isSelect;
    public int onResId;
    public int onSelectResId;
    public int offResId;
    public int offSelectResId;

    /**
     * Defaults to -1, unlike the other int fields, which start at 0.
     */
    public int speedSb = -1;
    public boolean isLeftPowerSelect = false;
    public boolean isRightPowerSelect = false;
    public boolean powerpointLeftPowerOnOff;
    public boolean powerpointRightPowerOnOff;
    public boolean powerpointLeftLockOnOff;
    public boolean powerpointRightLockOnOff;

    public int Red;
    public int Green;
    public int Blue;
    public int Level;
    public int ColorTemperature;
    public int Supports;

    public static final int CURTAIN_OPEN = 1;
    public static final int CURTAIN_CLOSE = 2;
    public static final int CURTAIN_P75 = 3;
    public static final int CURTAIN_P50 = 4;
    public static final int CURTAIN_P25 = 5;

    /**
     * Takes one of CURTAIN_OPEN to CURTAIN_P25, values 1 to 5; 0 matches none of them.
     */
    public int curtainAction = CURTAIN_OPEN;

    public boolean fanSwitch = false;
    public int fanSpeedVlaue = 0;
    public boolean fanLightPower = false;

    public boolean isFanCheckLocalSpeedValue = false;

    public int mode = 0;
    public int speed = 0;
    public int targetTemperature = 0;
    public int currentTemperature = 0;
    public PanelModeData panelModeData = new PanelModeData();
}
