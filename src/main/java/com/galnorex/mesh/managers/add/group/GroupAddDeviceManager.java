/*
 * Entry point for adding devices to a group: each startAdd copies the given devices and hands them
 * to a new GroupAddDeviceLocalManager, forwarding its success, or its failure list, to the
 * caller's listener. The GlobalBean echo flag is cleared right after the run starts.
 */
package com.galnorex.mesh.managers.add.group;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupAddDeviceManager extends RxBusBaseManager {

    private OperationAddGroupListener listener;
    private List<DeviceEntity> deviceEntities;
    private GroupEntity groupEntity;

    public GroupAddDeviceManager() {
        deviceEntities = new ArrayList<>();
    }

    public void startAdd(GroupEntity groupEntity, List<DeviceEntity> entityList, OperationAddGroupListener listener) {
        this.listener = listener;
        this.groupEntity = groupEntity;
        // Takes a fresh copy, so each startAdd passes only the devices given to it.
        this.deviceEntities = new ArrayList<>(entityList);
        init();
        GlobalBean.getInstance().setTyEchoShow(false);
    }

    private void init() {
        // A new instance per call keeps each run's lists apart, since that class appends to its
        // pending list.
        new GroupAddDeviceLocalManager().startAdd(groupEntity, deviceEntities, new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                if (listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onFail(List<DeviceEntity> list, String errorCode, String errorMsg) {
                if (listener != null)
                    listener.onFail(list, errorCode, errorMsg);
            }
        });
    }
}
