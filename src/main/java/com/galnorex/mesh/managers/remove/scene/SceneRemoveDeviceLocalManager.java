/*
 * Removes one scene from a list of devices, one device at a time, then saves the scene and reports
 * which devices succeeded or failed. Online, it first fetches the home's device list and drops any
 * queued device with no matching cloud node id, marking it failed; offline, it goes straight to
 * the queue. For each device it sends a removal command through the multi-channel or
 * single-channel sender. On success it strips the scene from the device's stored state, saves the
 * device and, when online, uploads the scene. Every outcome calls back into the queue step, so the
 * devices run strictly in sequence.
 */
package com.galnorex.mesh.managers.remove.scene;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.SceneUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneRemoveDeviceLocalManager extends RxBusBaseManager {

    private SceneEntity sceneEntity;
    /**
     * Queue of devices still to handle; entries are taken from the front, and the cloud check also
     * removes entries it cannot match.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    private HaveProgressAndResultListener listener;
    /**
     * Devices reported as failed in the final result, including those the cloud check could not
     * match.
     */
    private List<DeviceEntity> failList = new ArrayList<>();
    private List<DeviceEntity> successLists = new ArrayList<>();
    /**
     * Device whose command is in flight; the progress helpers read this field, so it must be set
     * before any of its callbacks fire.
     */
    private DeviceEntity currentEntity;
    private boolean isGroupType = false;
    private String errCode = "";
    private String errMsg = "";
    /**
     * Cloud devices whose node id matched a queued device; it is cleared at the start of each
     * comparison.
     */
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();

    public void startRemove(
            SceneEntity sceneEntity,
            boolean isGroupType,
            List<DeviceEntity> deviceEntity,
            HaveProgressAndResultListener listener
    ) {
        this.listener = listener;
        this.sceneEntity = sceneEntity;
        this.isGroupType = isGroupType;
        this.deviceEntities.addAll(deviceEntity);
        // Offline skips the cloud comparison and goes straight to the per-device queue.
        if (isOffLine()) {
            processAllRemoveEntry();
        } else {
            requestDeviceListInit();
        }
    }

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                // If the home detail cannot be fetched, every queued device is counted as failed
                // and no command is sent.
                failList.addAll(deviceEntities);
                onLocalResult();
            }
        });
    }

    private void compareCloud(HomeBean bean) {
        Log.e(TAG, "compareCloud: 开始对比HomeBean");
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> serverDevices = new ArrayList<>();
            for (DeviceEntity deviceEntity : this.deviceEntities) {
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    try {
                        // The cloud node id is parsed as hexadecimal, so node id "1a" matches a
                        // device whose did is 26; a node id that cannot be parsed is logged and
                        // skipped without ending the loop.
                        if (deviceEntity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16)) {
                            serverDevices.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            needAddDeviceBean.addAll(serverDevices);
            // Example: three queued devices but only two matched in the cloud; the map of three
            // dids loses the two matched ones, so the one left is marked failed and dropped from
            // the queue.
            if (needAddDeviceBean.size() != deviceEntities.size()) {
                Log.e(TAG, "compareCloud: 云端和本地数量不一致");
                Map<Integer, DeviceEntity> compareMap = new HashMap<>();
                for (DeviceEntity deviceEntity : deviceEntities) {
                    compareMap.put(deviceEntity.getDid(), deviceEntity);
                }
                for (DeviceBean deviceBean : needAddDeviceBean) {
                    // Parsing the node id again here cannot throw, because only beans that parsed
                    // successfully above are in this list.
                    compareMap.remove(Integer.valueOf(deviceBean.getNodeId(), 16));
                }
                failList.addAll(compareMap.values());
                if (compareMap.size() > 0) {
                    for (DeviceEntity entity : compareMap.values()) {
                        Log.e(TAG, "compareCloud: 移除本地的");
                        deviceEntities.remove(entity);
                    }
                }
            }
            processAllRemoveEntry();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalResult();
        }
    }

    /**
     * Drives the sequential loop: command, save and upload callbacks all return here, so devices
     * are handled one at a time until the queue is empty and the result is reported.
     */
    private void processAllRemoveEntry() {
        if (deviceEntities.size() > 0) {
            currentEntity = deviceEntities.remove(0);
            startLocalSendCommand();
        } else {
            onLocalResult();
        }
    }

    private void startLocalSendCommand() {
        Log.e(TAG, "startLocalSendCommand: 开始给设备删除Scene命令");
        if (DeviceBlackList.isScheduleMultiChannelDevice(currentEntity.getHardwareName())) {
            List<Integer> channel = new ArrayList<>();
            if (!isGroupType) {
                // Channels come from the first state for this scene: right power gives 1, left
                // gives 2, the panel's first and second flags add 1 or 2 only if not already
                // present, and the third flag adds 3. Right power plus first channel gives [1].
                // With no matching state the list stays empty, and the multi-channel sender then
                // reports success without sending.
                for (SceneItemState state : currentEntity.getSceneItemStates()) {
                    if (state.sid == sceneEntity.getSid()) {
                        if (state.isRightPowerSelect) {
                            channel.add(1);
                        }
                        if (state.isLeftPowerSelect) {
                            channel.add(2);
                        }
                        if (state.panelModeData.firstChannelEnabel && !channel.contains(1)) {
                            channel.add(1);
                        }
                        if (state.panelModeData.secondChannelEnabel && !channel.contains(2)) {
                            channel.add(2);
                        }

                        if (state.panelModeData.thirdChannelEnabel) {
                            channel.add(3);
                        }
                        break;
                    }
                }
            } else {
                // For group removal the channels come from the product type alone: PPT clears 1
                // and 2, a T3 dimmer clears 1 to 3, and other multi-channel devices get an empty
                // list.
                if (ProductType.PPT == ProductType.getByName(currentEntity.getHardwareName())) {
                    channel.add(1);
                    channel.add(2);
                } else if (isT3DimerSwitch(currentEntity)) {
                    channel.add(1);
                    channel.add(2);
                    channel.add(3);
                }
            }
            SceneRemoveMultiSendCommandManager manager = new SceneRemoveMultiSendCommandManager();
            manager.startRemove(sceneEntity.getSid(), currentEntity, channel, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除PPT成功");
                    requestUploadScene(currentEntity);
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 删除PPT失败, msg = " + msg);
                    // A failed command does not stop the loop; the device is recorded as failed
                    // and the next one starts.
                    onLocalFailProgress();
                    processAllRemoveEntry();
                }
            });

        } else {
            SceneRemoveNormalSendCommandManager manager = new SceneRemoveNormalSendCommandManager();
            manager.startRemove(sceneEntity.getSid(), currentEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除成功");
                    requestUploadScene(currentEntity);
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 删除失败, msg = " + msg);
                    onLocalFailProgress();
                    processAllRemoveEntry();
                }
            });
        }
    }

    private void requestUploadScene(DeviceEntity currentEntity) {
        Log.e(TAG, "requestUploadScene: 开始处理云端Scene");
        // Drop this scene from the device's states and scene ids
        List<SceneItemState> states = new ArrayList<>(currentEntity.getSceneItemStates());
        List<Integer> sceneIds = new ArrayList<>(currentEntity.getSceneId());
        for (SceneItemState state : states) {
            if (state.sid == sceneEntity.getSid()) {
                currentEntity.getSceneItemStates().remove(state);
            }
        }

        // The remove call passes an Integer, so the list removes the matching value rather than
        // treating the scene id as an index.
        for (Integer sceneId : sceneIds) {
            if (sceneId == sceneEntity.getSid()) {
                currentEntity.getSceneId().remove(sceneId);
            }
        }

        // The device is saved first, and the scene is uploaded only after that save succeeds; a
        // save error counts the device as failed.
        addDispose(DeviceRepository.getInstance().createOrUpdate(currentEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Offline, the local save alone counts as success.
                    if (isOffLine()) {
                        onLocalSuccessProgress();
                        processAllRemoveEntry();
                    } else {
                        SceneUploadManager manager = new SceneUploadManager(null);
                        // Uploads the scene after this device was dropped from it; either outcome
                        // moves on to the next device.
                        manager.startUpload(sceneEntity, new UploadListener() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "onSuccess: 处理云端scene成功");
                                onLocalSuccessProgress();
                                processAllRemoveEntry();
                            }

                            @Override
                            public void onFail(String code, String msg) {
                                Log.e(TAG, "onFail: 处理云端scene失败，msg = " + msg);
                                onLocalFailProgress();
                                processAllRemoveEntry();
                            }
                        });
                    }
                }, throwable -> {
                    Log.e(TAG, "requestUploadScene: 保存设备失败 = " + throwable.getMessage());
                    onLocalFailProgress();
                    processAllRemoveEntry();
                }));
    }

    private void onLocalResult() {
        // The scene is saved once every device is done. The listener gets the same success and
        // failure lists whether or not this save works, and the bus is unregistered in both cases.
        addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sceneEntity -> {
                    if (listener != null) {
                        listener.onResult(errCode, errMsg, successLists, failList);
                    }
                    unRegisterBus();
                }, throwable -> {
                    Log.e(TAG, "onLocalResult: 保存Scene失败 = " + throwable.getMessage());
                    if (listener != null) {
                        listener.onResult(errCode, errMsg, successLists, failList);
                    }
                    unRegisterBus();
                }));
    }

    private void onLocalFailProgress() {
        // The contains check keeps each device at most once in the result lists.
        if (!failList.contains(currentEntity)) {
            failList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    private void onLocalSuccessProgress() {
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }


}
