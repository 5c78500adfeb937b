/*
 * Moves every eligible mesh device from group 1 into the all-on/off group 49152 (0xC000), one
 * device at a time, then saves and uploads the result. startProcess loads all devices and keeps
 * those that belong to group 1 and that the DeviceBlackList all-on/off check does not exclude;
 * createLocalGroup then takes them off the queue in order. For each device, a timer resends the
 * group command until a GROUP_MODEL_GROUPID reply from that device moves it to successLists, or
 * the time-up callback moves it to failLists. When the queue is empty and any device succeeded,
 * the local records are rewritten and the devices uploaded. Group 49152 is then fetched or filled
 * in and uploaded, with retryCount shared by both uploads.
 */
package com.galnorex.mesh.managers.add.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.GroupUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.GroupIndexBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建默认的Group （1，C000）
 */
public class ProcessC000Manager extends RxBusBaseManager {
    /**
     * Queue of devices still to be sent the group command; createLocalGroup removes from the
     * front.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * The device now waiting for a reply: onTimerRun sends to it, onEvent matches replies against
     * it, and it is null between devices.
     */
    private DeviceEntity currentEntity;
    /**
     * Devices that timed out; these are only reported when no device succeeded, because a
     * non-empty successLists leads to the upload path instead.
     */
    private List<DeviceEntity> failLists = new ArrayList<>();
    /**
     * Devices that replied; only these get their group ids rewritten and uploaded.
     */
    private List<DeviceEntity> successLists = new ArrayList<>();
    private OperationAddGroupListener listener;

    public void startProcess(OperationAddGroupListener listener) {
        this.listener = listener;
        registerBus();
        // Timer settings used by startTimer: onTimerRun resends the command on each tick and
        // onTimeUp marks the device failed.
        setTimerPeriod(1000);
        setTimerCount(5);
        addDispose(
                DeviceRepository.getInstance().getAll().subscribeOn(Schedulers.io()).subscribe(new Consumer<List<DeviceEntity>>() {
                    @Override
                    public void accept(List<DeviceEntity> deviceEntities1) throws Exception {
                        for (DeviceEntity entity : deviceEntities1) {
                            // A device is queued only when both checks pass; one not in group 1 is
                            // skipped and counted neither as success nor as failure.
                            if (!DeviceBlackList.isAllOnOFFList(entity.getHardwareName()) && entity.getGroupIds().contains(1)) {
                                deviceEntities.add(entity);
                            }
                        }
                        // Processing starts only after the query emits, on the io scheduler
                        // thread.
                        createLocalGroup();
                    }
                })
        );
    }

    private void createLocalGroup() {
        // Recursion ends here: each call either starts the timer for one device or, with the queue
        // empty, picks the final outcome.
        if (deviceEntities.size() > 0) {
            currentEntity = deviceEntities.remove(0);
            if (currentEntity != null) {
                startTimer(0);
            } else {
                createLocalGroup();
            }
        } else {
            // Outcome order: any success goes on to the rewrite and uploads even if other devices
            // failed, failure is reported only when nothing succeeded, and a run with no device in
            // group 1 counts as success.
            if (successLists.size() > 0) {
                setLocalDevice();
            } else if (failLists.size() > 0) {
                onLocalFail("", "");
            } else {
                onLocalSuccess();
            }
        }
    }

    private void setLocalDevice() {
        //本地操作 部分操作 处理local
        List<DeviceEntity> saves = new ArrayList<>();
        // The rewrite runs on a new thread because createOrUpdateSync writes synchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 分组 1 替换为分组 0xC000 (49152)
                for (DeviceEntity entity : successLists) {
                    entity.getGroupIds().remove(Integer.valueOf(1));
                    entity.getGroupIds().add(Integer.valueOf(49152));
                    // The group index entries are renamed the same way, so a device with groupIds
                    // [1, 5] ends with [5, 49152] and its index entry for 1 now names 49152.
                    for (GroupIndexBean bean : entity.getGroupIndexBeans()) {
                        if (bean.groupId == 1) {
                            bean.groupId = 49152;
                        }
                    }
                    DeviceRepository.getInstance().createOrUpdateSync(entity);
                }
                // The device upload starts only after every successful device has been saved.
                processDeviceProperty();
            }
        }).start();
    }

    private void processDeviceProperty() {
        GlobalBean.getInstance().setOverWriteUpgrade(false);
        new DeviceUploadManager(null).startUpload(successLists, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理云端设备成功");
                processLocalGroup();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理云端设备失败 msg = " + msg);
                // retryCount is post-decremented, so with a value of 2 the upload is tried up to
                // three times before onLocalFail.
                if (retryCount-- > 0) {
                    processDeviceProperty();
                } else {
                    onLocalFail(code, msg);
                }
            }
        });
    }

    private void processLocalGroup() {
        addDispose(GroupRepository.getInstance().getById(49152).subscribeOn(Schedulers.io()).subscribe(new Consumer<GroupEntity>() {
            @Override
            public void accept(GroupEntity groupEntity) throws Exception {
                if (groupEntity.getGid() == -1) {
                    //默认group 不存在 进行创建
                    Log.e(TAG, "processLocalGroup: 创建了本地C000分组");
                    // A missing group is filled in as 49152 with the current place's passphrase
                    // and the current user's uid before it is uploaded.
                    groupEntity.setGid(49152);
                    groupEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                    groupEntity.setName("allonoff");
                    groupEntity.setUid(App.get().getCurrentUser().getUid());
                }
                // Called between the two uploads, since both decrement the same retryCount.
                resetCount();
                processGroupProperty(groupEntity);
            }
        }));
    }

    private void processGroupProperty(final GroupEntity groupEntity) {
        new GroupUploadManager(null).startUpload(groupEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理云上Group成功");
                // Only a successful group upload finishes the whole run.
                onLocalSuccess();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理云端Group失败 msg= " + msg);
                if (retryCount-- > 0) {
                    processGroupProperty(groupEntity);
                } else {
                    onLocalFail(code, msg);
                }
            }
        });
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 type = " + type + " count = " + count);
        // currentEntity is replaced by the result of processAddLocalGroupIndex on every tick, then
        // the command goes to its did again until a reply or time-up.
        currentEntity = LUtils.processAddLocalGroupIndex(GlobalBean.CLOUD_ALL_ON_OFF, currentEntity);
        GroupModel.setModelGroupIdReal(currentEntity.getDid(), 0xff, 0x00, 0x00, GlobalBean.CLOUD_ALL_ON_OFF);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // The silent device is recorded and the next one started; a late reply no longer matches
        // because currentEntity has moved on.
        failLists.add(currentEntity);
        currentEntity = null;
        createLocalGroup();
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID) {
            int id = event.data.getInt("DeviceIdSrc");
            int INTERNALREQUESTID = event.data.getInt("INTERNALREQUESTID", -1);
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + id + " / requestId = " + INTERNALREQUESTID);
            // A reply counts only if it comes from the current device and that id is not yet in
            // reqMap, so a repeated reply cannot add the device twice or skip the next one.
            if (currentEntity != null && id == currentEntity.getDid() && !reqMap.contains(id)) {
                reqMap.add(id);
                successLists.add(currentEntity);
                // The timer is cancelled before moving on, so no further resend or time-up fires
                // for this device.
                cancelTimerInterval();
                createLocalGroup();
            }
        }
    }

    private void onLocalSuccess() {
        // The listener is told first, then the base class onSuccess runs.
        if (listener != null) {
            listener.onSuccess();
        }
        super.onSuccess();
    }

    private void onLocalFail(String code, String msg) {
        if (listener != null) {
            // The failed devices are passed along so the caller can see which ones timed out.
            listener.onFail(failLists, code, msg);
        }
        super.onFail(code, msg);
    }
}
