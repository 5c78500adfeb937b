/*
 * Serializable wrapper around a list of DeviceEntity objects. The constructor stores the caller's
 * list reference, so later changes to that list show through this bean.
 */
package com.galnorex.mesh.bean.transitionacrossactivity;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupAddDeviceTransmissionBean implements Serializable{
    public GroupAddDeviceTransmissionBean(ArrayList<DeviceEntity> deviceEntities) {
        this.deviceEntities = deviceEntities;
    }
    public ArrayList<DeviceEntity> deviceEntities ;
}
