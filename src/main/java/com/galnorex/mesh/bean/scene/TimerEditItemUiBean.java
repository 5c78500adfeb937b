/*
 * Serializable holder for one timer edit item: its current device or group, old-prefixed fields
 * for an earlier target, name, on state and countdown, plus channel enable and left and right
 * selection flags.
 */
package com.galnorex.mesh.bean.scene;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.io.Serializable;

public class TimerEditItemUiBean implements Serializable {
    public String name;
    public int iconOnResId;
    public int iconOnSelectResId;

    public boolean isSelected;
    public DeviceEntity deviceEntity;
    public GroupEntity groupEntity;

    /**
     * Nothing here ties the old fields to deviceEntity or groupEntity; each has to be set and
     * cleared on its own.
     */
    public DeviceEntity oldDeviceEntity;
    public GroupEntity oldGroupEntity;
    public String oldName="";
    public boolean isOldDeviceOn=false;
    public int oldCountDownTime;
    public String sceneMsg;
    public boolean isLeftPowerSelect = false;
    public boolean isRightPowerSelect = false;
    public boolean firstChannelEnabel;
    public boolean secondChannelEnabel;
    public boolean thirdChannelEnabel;

    public boolean isDeleteBroScuccess=false;


}
