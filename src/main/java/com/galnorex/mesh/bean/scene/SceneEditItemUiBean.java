/*
 * Serializable record of one item in a scene being edited, holding a device entity and a group
 * entity, icon IDs, a scene message and the chosen power point, curtain, fan and mode settings.
 */
package com.galnorex.mesh.bean.scene;

import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Default serialization writes every non-transient field, so any field type added here must be
 * serializable whenever it is non-null at write time.
 */
public class SceneEditItemUiBean implements Serializable {
    public String name;
    public int iconOnResId;
    public int iconOnSelectResId;

    public boolean isSelected;
    public DeviceEntity deviceEntity;
    public GroupEntity groupEntity;
    /**
     * Starts at -1, while every other int field starts at 0.
     */
    public int sId=-1;
    public String sceneMsg;
    public SceneSelectGroupType sceneSelectGroupType = SceneSelectGroupType.TYPE_NONE;

    /**
     * Unlike the add beans, a flat key-to-value map, built as LinkedHashMap so keys iterate in
     * insertion order.
     */
    public HashMap<String, Object> taskMap = new LinkedHashMap<String, Object>();
    public boolean isLeftPowerSelect = false;
    public boolean isRightPowerSelect = false;
    public boolean powerpointLeftPowerOnOff;
    public boolean powerpointRightPowerOnOff;
    public boolean powerpointLeftLockOnOff;
    public boolean powerpointRightLockOnOff;

    public static final int CURTAIN_OPEN = 1;
    public static final int CURTAIN_CLOSE = 2;
    public static final int CURTAIN_P75 = 3;
    public static final int CURTAIN_P50 = 4;
    public static final int CURTAIN_P25 = 5;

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

    public int power = 0;
}
