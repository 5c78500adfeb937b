/*
 * Holds what one row of a device list shows: hardware id, name, on/off and colour values, and the
 * scene, group or device entity behind the row. It is Serializable, so any referenced entity
 * object must be serializable too for the bean to serialize. EventResponse.parseAllStateEvent
 * updates isOn on rows whose mac matches a cloud device.
 */
package com.galnorex.mesh.bean.gvp;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;

import java.io.Serializable;

public class LargeListItemUiBean implements Serializable {
    public int hardwareId, imageResOn, imageResOff;
    public SceneEntity sceneEntity;
    public String name;
    public boolean isOn;
    public int speed = -1;
    public long lastTime = 0;
    public boolean powerpointLeftPowerOnOff = false;
    public boolean powerpointLeftLockOnOff = false;
    public boolean powerpointRightPowerOnOff = false;
    public boolean powerpointRightLockOnOff = false;
    /**
     * 最大8路遥控按键
     */
    public boolean[] isToggleModes = {false, false, false, false, false, false, false, false};
    /**
     * Compared after trimming, removing colons and upper-casing, so both "aa:bb:..." and "AABB..."
     * forms match a cloud device.
     */
    public String mac;
    public GroupEntity groupEntity;
    public DeviceEntity deviceEntity;

    public int Supports;
    /**
     * 是否绑定了场景按键
     */
    public boolean isDaliBindScene = false;
    public int thermostatReq = 0;
    public int Level;
    public int ColorTemperature;
    public int Red;
    public int Green;
    public int Blue;
}
