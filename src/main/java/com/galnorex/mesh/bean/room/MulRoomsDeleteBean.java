/*
 * Pairs one room with the devices gathered for it; the device list starts empty and the room
 * reference starts null.
 */
package com.galnorex.mesh.bean.room;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;

import java.util.ArrayList;

public class MulRoomsDeleteBean {
    public ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    public RoomEntity roomEntity;
}
