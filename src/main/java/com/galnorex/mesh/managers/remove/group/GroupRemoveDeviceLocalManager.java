/*
 * Clears one group from each given device over the mesh, one device at a time, then writes the
 * result to the database and the cloud. Each device gets a timer whose ticks resend a group-id
 * command. A GROUP_MODEL_GROUPID reply from that device puts it in successLists, and an expired
 * timer puts it in failLists, before the next device starts. Confirmed devices then get the group
 * index removed in the database, are uploaded, and are removed from the cloud group, with retries
 * at each cloud step. forceRemove runs these steps for the failed devices instead.
 */
package com.galnorex.mesh.managers.remove.group;

import android.util.Log;

import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * = Description
 * 从组中删除本地设备管理
 */
public class GroupRemoveDeviceLocalManager extends RxBusBaseManager {


    private OperationAddGroupListener operationAddGroupListener;
    private GroupEntity groupEntity;
    /**
     * After startRemove this is the caller's own list, which removeLocalDevices empties from the
     * front.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Devices that never replied; sent to the listener on failure and processed by forceRemove.
     */
    private List<DeviceEntity> failLists = new ArrayList<>();
    private List<DeviceEntity> successLists = new ArrayList<>();

    public void startRemove(GroupEntity groupEntity, List<DeviceEntity> deviceEntities, OperationAddGroupListener listener) {
        this.operationAddGroupListener = listener;
        this.groupEntity = groupEntity;
        this.deviceEntities = deviceEntities;

        // The bus is registered before the first command so onEvent can receive the replies.
        registerBus();
        setTimerPeriod(2000);
        setTimerCount(5);
        removeLocalDevices();
    }

    /**
     * The device whose reply is awaited; onTimerRun, onTimeUp and onEvent all act on it.
     */
    private DeviceEntity currentEntity;

    /**
     * 逐个移除本地设备
     */
    private void removeLocalDevices() {
        if (this.deviceEntities.size() > 0) {
            currentEntity = this.deviceEntities.remove(0);
            // Null entries are skipped by recursing to the next one.
            if (null != currentEntity) {
                startTimer(0);

            } else {
                removeLocalDevices();
            }
        } else if (successLists.size() > 0) {
            setLocalDevice();
        } else if (failLists.size() > 0) {
            onLocalFail("", "");
        } else {
            // An empty or all-null device list ends in success with nothing sent.
            onLocalSuccess();
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 type = " + type + " count = " + count);
        // The device's slot for this gid is looked up on every tick, so each tick repeats the same
        // command until a reply cancels the timer.
        int temp = LUtils.processGetLocalGroupIndex(groupEntity.getGid(), currentEntity);
        GroupModel.setModelGroupIdReal(currentEntity.getHardwareId(), 0xFF, temp, 0, 0);
        Log.e(TAG, "onTimerRun: 要置位的index = " + temp + " / reqId =");
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        failLists.add(currentEntity);
        // Marking the did as handled makes onEvent drop a reply that arrives after the timeout.
        reqMap.add(currentEntity.getDid());
        removeLocalDevices();
    }


    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID) {
            int deviceId = event.data.getInt("DeviceIdSrc");
            int requestId = event.data.getInt("INTERNALREQUESTID", -1);
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " / requestId = " + requestId);
            // Replies from other devices, or from a device already counted as succeeded or timed
            // out, are ignored.
            if (deviceId != currentEntity.getDid() || reqMap.contains(deviceId)) {
                return;
            }
            reqMap.add(deviceId);
            successLists.add(currentEntity);
            // The timer is cancelled before moving on so this device can't also reach onTimeUp.
            cancelTimerInterval();

            removeLocalDevices();
        }
    }

    //region 本地列表设备数据处理
    private void setLocalDevice() {
        // write deviceEntities to database
        List<DeviceEntity> deviceEntities = new ArrayList<>();
        // The normal path saves the confirmed devices; a forced removal saves the ones that timed
        // out.
        if (isForce) {
            deviceEntities.addAll(failLists);
        } else {
            deviceEntities.addAll(successLists);
        }

        // Database writes run off the calling thread, and the cloud steps start from that same
        // thread once every device is written.
        new Thread(() -> {
            for (DeviceEntity dE : deviceEntities) {
                // The helper returns the entity with this group's index removed, and that returned
                // entity is what gets saved.
                dE = LUtils.processDelLocalGroupRoomIndex(groupEntity.getGid(), dE);
                DeviceRepository.getInstance().updateGroupIndex(dE);
                Log.e(TAG, "setLocalDevice: 重置本地数据库，name =" + dE.getName() + " / 还包含 =" + dE.getGroupIds().contains(groupEntity));
            }

            processDeviceProperty();
        }).start();

    }

    private boolean isForce = false;
    private UploadListener uploadListener;

    /**
     * Meant for after a run that left devices in failLists: they are written to the database and
     * cloud as removed without hardware confirmation, and the result goes to this listener, not
     * the startRemove one.
     */
    public void forceRemove(UploadListener listener) {
        this.isForce = true;
        this.uploadListener = listener;
        setLocalDevice();
    }
    //endregion

    //region 云端数据处理
    private void processDeviceProperty() {
        List<DeviceEntity> temp = new ArrayList<>();
        if (isForce) {
            temp.addAll(failLists);
        } else {
            temp.addAll(successLists);
        }
        GlobalBean.getInstance().setOverWriteUpgrade(false);
        DeviceUploadManager uploadManager = new DeviceUploadManager(null);
        uploadManager.startUpload(temp, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理云端设备成功");
                processLocalGroup();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理云端设备失败 msg = " + msg);
                // Post-decrement means a retryCount of 2 gives two retries, three attempts in all,
                // before the failure is reported.
                if (retryCount-- > 0) {
                    processDeviceProperty();
                } else {
                    if (isForce) {
                        if (null != uploadListener) {
                            uploadListener.onFail(code, msg);
                        }
                    } else {
                        onLocalFail(code, msg);
                    }
                }
            }
        });
    }

    private void processLocalGroup() {
        // The base counter is reset before the group stage, which retries with the same retryCount
        // decrement.
        resetCount();
        processGroupProperty(groupEntity);
    }

    private void processGroupProperty(GroupEntity groupEntity) {
        List<DeviceEntity> temp = new ArrayList<>();
        if (isForce) {
            temp.addAll(failLists);
        } else {
            temp.addAll(successLists);
        }

        // Removes the same devices from the matching cloud group; isForce decides which listener
        // hears the result.
        GroupRemoveDeviceBeanManager uploadManager = new GroupRemoveDeviceBeanManager(null);
        uploadManager.startRemove(groupEntity, temp, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理云上Group成功");
                if (isForce) {
                    if (null != uploadListener) {
                        uploadListener.onSuccess();
                    }
                } else {
                    onLocalSuccess();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理云端Group失败 msg= " + msg);
                if (retryCount-- > 0) {
                    processGroupProperty(groupEntity);
                } else {
                    if (isForce) {
                        if (null != uploadListener) {
                            uploadListener.onFail(code, msg);
                        }
                    } else {
                        onLocalFail(code, msg);
                    }
                }
            }
        });
    }
    //endregion

    //region 结果回掉处理
    private void onLocalSuccess() {
        if (null != operationAddGroupListener) {
            operationAddGroupListener.onSuccess();
        }
        super.onSuccess();
    }

    private void onLocalFail(String code, String msg) {
        if (null != operationAddGroupListener) {
            // The failure report carries failLists, the devices that never confirmed.
            operationAddGroupListener.onFail(failLists, code, msg);
        }
        super.onFail(code, msg);
    }
    //endregion

}
