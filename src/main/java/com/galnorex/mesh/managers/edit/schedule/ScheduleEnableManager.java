/*
 * Turns a stored schedule on or off on the devices it targets. It first finds what the schedule is
 * attached to in the local database (devices, a group or a scene) and expands that into a device
 * list. It then toggles only the matching cloud scene when a gateway is present, toggles the cloud
 * scene and then each device when online without a gateway, or talks to each device directly when
 * offline. Devices receive commands one at a time, each completion callback starting the next, and
 * the success and failure lists feed onLocalResult, which saves the new state or reverts the cloud
 * scene before notifying the listener.
 */
package com.galnorex.mesh.managers.edit.schedule;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEnableManager extends RxBusBaseManager {
    private OperationAddScheduleListener listener;
    private ScheduleEntity scheduleEntity;
    /**
     * Devices still to be handled. The per-device loop removes entries from its head, so the list
     * is empty after the local path, while the gateway path leaves it intact.
     */
    private List<DeviceEntity> needEnableList = new ArrayList<>();
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();

    /**
     * Holds the matched scenes, groups and devices; later steps use only the first scene or group
     * entry.
     */
    private ScheduleTotalBean scheduleTotalBean = new ScheduleTotalBean();
    /**
     * The device whose command is in flight; the progress callbacks report this entity.
     */
    private DeviceEntity currentEntity;
    /**
     * Which kind of target matched: 1 device, 2 group, 3 scene, 0 none. It selects both how the
     * device list is built and which item states supply the channel numbers.
     */
    private int currentType = 0;

    private boolean isEnable;
    /**
     * Cloud scene matched by name, kept so resumeCloudEnableStatus can flip it back; it stays null
     * when no scene was found or the request failed.
     */
    private SceneBean mSceneBean = null;

    /**
     * Set only for a scene target whose scene maps to a real group (gid not -1); channel selection
     * then reads that group's scene item states instead of each device's own.
     */
    private GroupEntity sceneGroupEntity;


    /**
     * Entry point. The result arrives later through listener.onResult, after the asynchronous
     * database and cloud work has finished.
     */
    public void startEnable(ScheduleEntity scheduleEntity, boolean isEnable, OperationAddScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.isEnable = isEnable;

        Log.e(TAG, "startEnable: 是否需要使能 = " + isEnable);

        initScheduleType();
    }

    /**
     * The lookups run in the order scenes, groups, devices, and each match overwrites currentType.
     * A device match (1) therefore beats a group match (2), which beats a scene match (3). If
     * nothing matches, currentType stays 0 and the listener gets empty success and fail lists.
     */
    private void initScheduleType() {
        // Each stage checks every row, so all matching rows of one kind are collected, and only
        // the device stage's emission reaches the subscriber.
        addDispose(SceneRepository.getInstance().getAll().subscribeOn(Schedulers.io())
                .flatMap(sceneEntities -> {
                    for (SceneEntity sceneEntity : sceneEntities) {
                        if (sceneEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            scheduleTotalBean.deviceGroupScene.sceneEntities.add(sceneEntity);
                            scheduleTotalBean.DeviceType = 3;
                            currentType = 3;
                        }
                    }
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(groupEntities -> {
                    for (GroupEntity groupEntity : groupEntities) {
                        if (groupEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            scheduleTotalBean.deviceGroupScene.groupEntities.add(groupEntity);
                            scheduleTotalBean.DeviceType = 2;
                            currentType = 2;
                        }
                    }
                    return DeviceRepository.getInstance().getAllObservable();
                })
                .doOnNext(deviceEntities -> {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        if (deviceEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            scheduleTotalBean.deviceGroupScene.deviceEntities.add(deviceEntity);
                            scheduleTotalBean.DeviceType = 1;
                            currentType = 1;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Runs on the main thread once the device scan emits, and builds the device
                    // list from whichever kind matched.
                    initNeedEnableList();
                }));
    }

    //拿到当前需要使能的设备列表
    private void initNeedEnableList() {
        // A device target uses the matched devices as they are, with no further lookup.
        if (currentType == 1) {
            needEnableList.addAll(scheduleTotalBean.deviceGroupScene.deviceEntities);
            processAllLogicEntry();
        } else if (currentType == 2) {
            //通过groupEntity获取到设备列表
            addDispose(DeviceRepository.getInstance().getByGid(scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getGid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceEntities -> {
                        // Group target: the devices stored under the first matched group's gid
                        // become the work list.
                        needEnableList.addAll(deviceEntities);
                        processAllLogicEntry();
                    }));
        } else if (currentType == 3) {
            //通过场景查找Group实体
            addDispose(GroupRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(groupEntity -> {
                        if (groupEntity.getGid() == -1) {
                            //如果等于-1的话，那么意味着这个scene只作用于设备
                            addDispose(DeviceRepository.getInstance().getBySceneId(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(deviceEntityList -> {
                                        needEnableList.addAll(deviceEntityList);
                                        processAllLogicEntry();
                                    }));
                        } else {
                            // Remembering the group makes the multi-channel builders read their
                            // channel choices from this group's scene item states.
                            sceneGroupEntity = groupEntity;
                            addDispose(DeviceRepository.getInstance().getByGid(groupEntity.getGid())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(deviceEntityList -> {
                                        needEnableList.addAll(deviceEntityList);
                                        processAllLogicEntry();
                                    }));
                        }
                    }));
        } else {
            // Nothing matched, so there is nothing to toggle and the result is reported with both
            // lists empty.
            onLocalResult();
        }
    }

    private void processAllLogicEntry() {
        for (DeviceEntity deviceEntity : needEnableList) {
            Log.e(TAG, "processAllLogicEntry: 需要使能的设备 = " + deviceEntity.getName());
        }

        // The gateway check comes first, so offline mode only matters when there is no gateway.
        // The flag passed on tells the cloud step whether its success alone finishes the job.
        if (NortazoManager.sigMeshBean != null && NortazoManager.isHaveGateway) {
            // 1 有Gateway，通过云端开关方式来实现使能
            requestCloudSceneList(true);
        } else if (GlobalBean.offLineMode) {
            //2 断网模式，那么直接与灯交互来实现isEnable
            pureLocalLogicEntry();
        } else {
            // 3 联网但没有gateway，先通过云端修改Scene，再与设备交互
            requestCloudSceneList(false);
        }
    }

    private void requestCloudSceneList(boolean isHaveGateway) {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID,
                new ITuyaResultCallback<List<SceneBean>>() {
                    @Override
                    public void onSuccess(List<SceneBean> sceneBeanList) {
                        Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                        boolean isFind = false;
                        for (SceneBean sceneBean : sceneBeanList) {
                            // A cloud scene is matched by a name equal to the schedule's name; the
                            // first equal name wins and the loop stops.
                            if (scheduleEntity.getName().equals(sceneBean.getName())) {
                                isFind = true;
                                if (isEnable) {
                                    enableTyCloudSceneBean(sceneBean, isHaveGateway);
                                } else {
                                    disableTyCloudSceneBean(sceneBean, isHaveGateway);
                                }
                                // Stored once the enable or disable call has been issued;
                                // resumeCloudEnableStatus uses it if no device later succeeds.
                                mSceneBean = sceneBean;
                                break;
                            }
                        }

                        // Without a matching cloud scene every device fails and mSceneBean stays
                        // null, so onLocalResult has nothing to revert.
                        if (!isFind) {
                            Log.e(TAG, "onSuccess: 云端的SceneBean不存在，直接全报错");
                            mFailList.addAll(needEnableList);
                            onLocalResult();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                        // A failed scene list request fails every listed device before any device
                        // is contacted.
                        mFailList.addAll(needEnableList);
                        onLocalResult();
                    }
                });
    }

    private void disableTyCloudSceneBean(SceneBean sceneBean, boolean isHaveGateway) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).disableScene(sceneBean.getId(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onError: 取消使能SceneBean失败，error = " + error);
                // A cloud failure ends the run at once, marking every listed device as failed.
                mFailList.addAll(needEnableList);
                onLocalResult();
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 取消使能SceneBean成功");
                // With a gateway, the cloud change is taken as applying to all listed devices, so
                // all of them count as successes without being contacted.
                if (isHaveGateway) {
                    //此处代表这个组下的所有设备回复已经关闭
                    mSuccessList.addAll(needEnableList);
                    onLocalResult();
                } else {
                    // 没有gateway，继续逐个与设备交互
                    pureLocalLogicEntry();
                }
            }
        });
    }

    /**
     * Mirrors disableTyCloudSceneBean; only the cloud call and the log text differ.
     */
    private void enableTyCloudSceneBean(SceneBean sceneBean, boolean isHaveGateway) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).enableScene(sceneBean.getId(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onError: 使能SceneBean失败，error = " + error);
                mFailList.addAll(needEnableList);
                onLocalResult();
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 使能SceneBean成功");
                if (isHaveGateway) {
                    //此处代表这个组下的所有设备回复已经启动
                    mSuccessList.addAll(needEnableList);
                    onLocalResult();
                } else {
                    // 没有gateway，继续逐个与设备交互
                    pureLocalLogicEntry();
                }
            }
        });
    }

    private void pureLocalLogicEntry() {
        // Drives the sequential loop: every device's completion callback calls this again, so only
        // one command is outstanding at a time, and the run ends here once the list is empty.
        if (needEnableList.size() > 0) {
            // Taking from the head consumes the list; for example, three devices give three
            // rounds, and the fourth call reaches onLocalResult.
            currentEntity = needEnableList.remove(0);
            processStartEnableDeviceEntry();
        } else {
            onLocalResult();
        }
    }

    private void processStartEnableDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送添加Schedule指令");
        // PPT devices and T3 dimmer switches get per-channel commands, and any other device gets
        // the single-channel command.
        if (ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
            initPPTSendData();
        } else if (isT3DimerSwitch(currentEntity)) {
            initT3DimerSwitchSendData();
        } else {
            processNormalDevice();
        }
    }

    private void initT3DimerSwitchSendData() {
        // Stays false unless an item state for this scene or schedule is found. In that case the
        // device is marked failed and the loop moves on without sending anything.
        boolean isAllProcess = false;
        if (currentType == 3) {
            if (sceneGroupEntity != null) {
                //存在这个设备是单独在某个Group下面
                for (SceneItemState sceneItemState : sceneGroupEntity.getSceneItemStates()) {
                    // Matches the group's scene item states against the sid of the first matched
                    // scene.
                    if (sceneItemState.sid == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                        isAllProcess = true;

                        List<Integer> channels = new ArrayList<>();
                        // Each enabled panel channel adds its number, so first and third enabled
                        // give [1, 3]. With no channel enabled, an empty list is still sent.
                        if (sceneItemState.panelModeData.firstChannelEnabel) {
                            channels.add(1);
                        }
                        if (sceneItemState.panelModeData.secondChannelEnabel) {
                            channels.add(2);
                        }
                        if (sceneItemState.panelModeData.thirdChannelEnabel) {
                            channels.add(3);
                        }
                        processMultiChannelDevice(channels);
                        break;
                    }
                }

                if (!isAllProcess) {
                    onLocalFailProgress(currentEntity);
                    pureLocalLogicEntry();
                }


            } else {
                //不存在这个设备是单独在某个Group
                for (SceneItemState sceneItemState : currentEntity.getSceneItemStates()) {
                    // The scene has no group behind it, so the current device's own scene item
                    // states are read.
                    if (sceneItemState.sid == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                        isAllProcess = true;

                        List<Integer> channels = new ArrayList<>();
                        if (sceneItemState.panelModeData.firstChannelEnabel) {
                            channels.add(1);
                        }
                        if (sceneItemState.panelModeData.secondChannelEnabel) {
                            channels.add(2);
                        }
                        if (sceneItemState.panelModeData.thirdChannelEnabel) {
                            channels.add(3);
                        }
                        processMultiChannelDevice(channels);
                        break;
                    }
                }
                if (!isAllProcess) {
                    onLocalFailProgress(currentEntity);
                    pureLocalLogicEntry();
                }
            }
        } else if (currentType == 2) {
            //因为这个是属于Group类型，所以只需要处理集合的第一位就可以了。
            for (ScheduleItemState scheduleItemState : scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getScheduleItems()) {
                // Group target: the channel choice comes from the first matched group's schedule
                // items, so every device in the group gets the same channels.
                if (scheduleItemState.sid == scheduleEntity.getSid()) {
                    isAllProcess = true;

                    List<Integer> channels = new ArrayList<>();
                    if (scheduleItemState.panelModeData.firstChannelEnabel) {
                        channels.add(1);
                    }
                    if (scheduleItemState.panelModeData.secondChannelEnabel) {
                        channels.add(2);
                    }
                    if (scheduleItemState.panelModeData.thirdChannelEnabel) {
                        channels.add(3);
                    }
                    processMultiChannelDevice(channels);
                    break;
                }
            }

            if (!isAllProcess) {
                onLocalFailProgress(currentEntity);
                pureLocalLogicEntry();
            }

        } else if (currentType == 1) {
            // Device target: the channels come from the current device's own schedule item whose
            // sid matches this schedule.
            for (ScheduleItemState scheduleItemState : currentEntity.getScheduleItems()) {
                if (scheduleItemState.sid == scheduleEntity.getSid()) {
                    isAllProcess = true;

                    List<Integer> channels = new ArrayList<>();
                    if (scheduleItemState.panelModeData.firstChannelEnabel) {
                        channels.add(1);
                    }
                    if (scheduleItemState.panelModeData.secondChannelEnabel) {
                        channels.add(2);
                    }
                    if (scheduleItemState.panelModeData.thirdChannelEnabel) {
                        channels.add(3);
                    }
                    processMultiChannelDevice(channels);

                    break;
                }
            }
            if (!isAllProcess) {
                onLocalFailProgress(currentEntity);
                pureLocalLogicEntry();
            }
        }
    }

    private void initPPTSendData() {
        // Uses the same lookup order as initT3DimerSwitchSendData, but PPT item states select two
        // outlets instead of three panel channels.
        boolean isAllProcess = false;
        if (currentType == 3) {
            if (sceneGroupEntity != null) {
                //存在这个设备是单独在某个Group下面
                for (SceneItemState sceneItemState : sceneGroupEntity.getSceneItemStates()) {
                    if (sceneItemState.sid == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                        isAllProcess = true;

                        List<Integer> channels = new ArrayList<>();
                        // The right outlet maps to channel 1 and the left to channel 2, so both
                        // selected give [1, 2] and only the left gives [2].
                        if (sceneItemState.isRightPowerSelect) {
                            channels.add(1);
                        }
                        if (sceneItemState.isLeftPowerSelect) {
                            channels.add(2);
                        }
                        processMultiChannelDevice(channels);
                        break;
                    }
                }

                if (!isAllProcess) {
                    Log.e(TAG, "initPPTSendData: 当前Scene是Device类型，但是不存在，报错");
                    onLocalFailProgress(currentEntity);
                    pureLocalLogicEntry();
                }


            } else {
                //不存在这个设备是单独在某个Group
                for (SceneItemState sceneItemState : currentEntity.getSceneItemStates()) {
                    if (sceneItemState.sid == scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                        isAllProcess = true;

                        List<Integer> channels = new ArrayList<>();
                        if (sceneItemState.isRightPowerSelect) {
                            channels.add(1);
                        }
                        if (sceneItemState.isLeftPowerSelect) {
                            channels.add(2);
                        }
                        processMultiChannelDevice(channels);
                        break;
                    }
                }
                if (!isAllProcess) {
                    Log.e(TAG, "initPPTSendData: 当前Scene是Group类型，但是不存在，报错");
                    onLocalFailProgress(currentEntity);
                    pureLocalLogicEntry();
                }
            }
        } else if (currentType == 2) {
            //因为这个是属于Group类型，所以只需要处理集合的第一位就可以了。
            for (ScheduleItemState scheduleItemState : scheduleTotalBean.deviceGroupScene.groupEntities.get(0).getScheduleItems()) {
                if (scheduleItemState.sid == scheduleEntity.getSid()) {
                    isAllProcess = true;

                    List<Integer> channels = new ArrayList<>();
                    if (scheduleItemState.isRightPowerSelect) {
                        channels.add(1);
                    }
                    if (scheduleItemState.isLeftPowerSelect) {
                        channels.add(2);
                    }
                    processMultiChannelDevice(channels);
                    break;
                }
            }

            if (!isAllProcess) {
                onLocalFailProgress(currentEntity);
                pureLocalLogicEntry();
            }

        } else if (currentType == 1) {
            for (ScheduleItemState scheduleItemState : currentEntity.getScheduleItems()) {
                if (scheduleItemState.sid == scheduleEntity.getSid()) {
                    isAllProcess = true;

                    List<Integer> channels = new ArrayList<>();
                    if (scheduleItemState.isRightPowerSelect) {
                        channels.add(1);
                    }
                    if (scheduleItemState.isLeftPowerSelect) {
                        channels.add(2);
                    }
                    processMultiChannelDevice(channels);

                    break;
                }
            }
            if (!isAllProcess) {
                onLocalFailProgress(currentEntity);
                pureLocalLogicEntry();
            }
        }
    }

    private void processNormalDevice() {
        // Single-channel path: the schedule sid, the device and the target state go to
        // ScheduleEnableNormalSendCommandManager. Either outcome records the device and advances
        // the loop, so one failure does not stop the remaining devices.
        new ScheduleEnableNormalSendCommandManager().startEnable(scheduleEntity.getSid(), currentEntity, isEnable, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理单路设备成功");
                onLocalSuccessProgress(currentEntity);
                pureLocalLogicEntry();
            }

            @Override
            public void onFail(String error_code, String msg) {
                Log.e(TAG, "onFail: 处理单路设备失败， msg = " + msg);
                onLocalFailProgress(currentEntity);
                pureLocalLogicEntry();
            }
        });
    }

    private void processMultiChannelDevice(List<Integer> channels) {
        // Works like processNormalDevice but also passes the chosen channel numbers; an empty
        // channel list is passed through unchanged.
        new ScheduleEnableMultiSendCommandManager().startEnable(scheduleEntity.getSid(), currentEntity, channels, isEnable, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 处理多路设备成功");
                onLocalSuccessProgress(currentEntity);
                pureLocalLogicEntry();
            }

            @Override
            public void onFail(String error_code, String msg) {
                Log.e(TAG, "onFail: 处理多路设备失败， msg = " + msg);
                onLocalFailProgress(currentEntity);
                pureLocalLogicEntry();
            }
        });
    }

    //结果收集：有成功的设备时更新本地数据库，否则恢复云端的使能状态
    private void onLocalResult() {
        // Any single success counts: for example, two successes and one failure still save the new
        // enable state, and the listener receives both lists.
        if (mSuccessList.size() > 0) {
            // The entity's flag is changed before the save, and the listener is called only after
            // createOrUpdate emits.
            scheduleEntity.setEnable(isEnable);
            addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        if (listener != null) {
                            listener.onResult(mSuccessList, mFailList);
                        }
                    }));
        } else {
            // With no successes while online, the cloud scene is flipped back to match the
            // unchanged local state. For example, online without a gateway, the scene is enabled
            // in the cloud, then all three devices fail, so the scene is disabled again.
            if (!GlobalBean.offLineMode) {
                resumeCloudEnableStatus();
            }
            listener.onResult(mSuccessList, mFailList);
        }
    }

    private void resumeCloudEnableStatus() {
        // 云端场景未找到或请求失败时没有可恢复的状态
        if (mSceneBean == null) {
            return;
        }
        if (isEnable) {
            // Applies the opposite of isEnable and passes no callback, so the outcome of the
            // revert is not observed and the result is reported without waiting for it.
            TuyaHomeSdk.newSceneInstance(mSceneBean.getId()).disableScene(mSceneBean.getId(), null);
        } else {
            TuyaHomeSdk.newSceneInstance(mSceneBean.getId()).enableScene(mSceneBean.getId(), null);
        }
    }

    private void onLocalFailProgress(DeviceEntity mEntity) {
        // contains uses DeviceEntity equality, so a device reported twice is still listed once.
        if (!mFailList.contains(mEntity)) {
            mFailList.add(mEntity);
        }

        if (listener != null) {
            listener.onFailProgress(mEntity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity mEntity) {
        // Same duplicate guard for successes; the listener still gets a progress call on every
        // report, duplicate or not.
        if (!mSuccessList.contains(mEntity)) {
            mSuccessList.add(mEntity);
        }

        if (listener != null) {
            listener.onSuccessProgress(mEntity);
        }
    }
}
