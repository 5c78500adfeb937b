/*
 * Removes a list of devices from a single group by handing the work to a
 * GroupRemoveDeviceLocalManager. Its success or failure, with the failed devices, is passed
 * straight to the caller's listener.
 */
package com.galnorex.mesh.managers.remove.group;

import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.util.ArrayList;
import java.util.List;

// 删除设备时需要更新组，这里处理单个组

public class GroupRemoveDeviceManager extends RxBusBaseManager {

    private OperationAddGroupListener listener;
    private GroupEntity groupEntity;
    private List<DeviceEntity> deviceEntities = new ArrayList<>();

    public void startRemove(GroupEntity groupEntity, List<DeviceEntity> deviceEntities, OperationAddGroupListener listener) {
        this.listener = listener;
        this.groupEntity = groupEntity;
        // Copying into this manager's own list means the local manager, which empties the list it
        // is given, consumes the copy and not the caller's list.
        this.deviceEntities.addAll(deviceEntities);
        init();
    }

    private void init() {
        GroupRemoveDeviceLocalManager remove = new GroupRemoveDeviceLocalManager();
        remove.startRemove(groupEntity, deviceEntities, new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                // With a null listener the result is dropped.
                if (null != listener) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(List<DeviceEntity> failList, String code, String msg) {
                if (null != listener) {
                    listener.onFail(failList, code, msg);
                }
            }
        });
    }
}
