/*
 * Copies the caller's device list and runs a RoomAddDeviceLocalManager for the room, passing its
 * success, or its failed devices with code and message, straight to the listener, which may be
 * null.
 */
package com.galnorex.mesh.managers.add.room;

import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;

import java.util.ArrayList;
import java.util.List;

//房间增加多个设备
public class RoomAddDeviceManager extends RxBusBaseManager {
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    private OperationAddGroupListener listener;
    private RoomEntity roomEntity;

    public void startAdd(RoomEntity roomEntity, List<DeviceEntity> deviceEntities, OperationAddGroupListener listener) {
        this.listener = listener;
        this.roomEntity = roomEntity;
        // The copy keeps later changes to the caller's list out of the running add.
        this.deviceEntities = new ArrayList<>(deviceEntities);
        init();
    }

    private void init() {
        new RoomAddDeviceLocalManager().startAdd(roomEntity, deviceEntities, new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onFail(List<DeviceEntity> failList, String code, String msg) {
                if (listener != null)
                    listener.onFail(failList, code, msg);
            }
        });
    }


}
