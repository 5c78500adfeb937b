/*
 * Adds one schedule to a list of devices by sending an add command to each device in turn, then
 * saves the schedule and its scene and reports which devices succeeded or failed. A caller starts
 * it with one of the startAdd overloads. Online, the home's cloud device list is fetched first,
 * and local devices it does not list are failed up front. Each command callback calls
 * processAllAddEntry again, so the device queue drains one device at a time. Online, one upload
 * follows the queue, and if that upload fails, the devices that took the command may be sent
 * remove commands before onLocalResult calls the listener.
 */
package com.galnorex.mesh.managers.add.schedule.scene;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.add.schedule.device.ScheduleAddSendCommandManager;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.ScheduleUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveMultiSendCommandManager;
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveNormalSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地Schedule模式逻辑
 */

public class ScheduleAddSceneLocalManager extends RxBusBaseManager {

    private GroupBean groupBean;

    /**
     * Variant where each device has its own scene item, looked up by device did in itemStateMap
     * when that device's turn comes. Entities and items are added to the fields rather than
     * replacing them, so a second call on the same instance adds to what is already queued.
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, List<DeviceEntity> entities, HashMap<Integer, SceneItemState> itemStateMap, OperationAddScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        this.deviceEntities.addAll(entities);
        this.isDeviceType = true;
        this.sceneItemMap.putAll(itemStateMap);
        // Offline, the cloud check is skipped and commands go straight to the queued devices.
        if (this.isOffLine()) {
            processAllAddEntry();
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * Variant where one scene item is sent to every device; isDeviceType false makes
     * processAllAddEntry leave sceneItem unchanged for the whole run.
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, List<DeviceEntity> entities, SceneItemState itemState, OperationAddScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        this.deviceEntities.addAll(entities);
        this.sceneItem = itemState;
        this.isDeviceType = false;
        if (this.isOffLine()) {
            processAllAddEntry();
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * Fetches the home detail so compareCloudDeviceBean can drop devices the cloud does not list;
     * no add command is sent before one of these callbacks fires.
     */
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {

            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloudDeviceBean(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                // Without the cloud list no device is attempted: all queued devices are reported
                // as failed and the result goes out at once.
                failList.addAll(deviceEntities);
                onLocalResult();
            }
        });
    }

    /**
     * Cloud devices matched to queued local devices; cleared and rebuilt on each comparison.
     */
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();

    /**
     * 对比本地和云端的设备数量
     *
     * @param homeBean
     */
    private void compareCloudDeviceBean(HomeBean homeBean) {
        Log.e(TAG, "compareCloudDeviceBean: 开始对比HomeBean");
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> newList = new ArrayList<>();
            for (DeviceEntity entity : deviceEntities) {
                for (DeviceBean deviceBean : homeBean.getDeviceList()) {
                    // Cloud node IDs are hex strings, so "1a" parses to 26 and matches a device
                    // whose did is 26. A nodeId that is not valid hex is skipped.
                    try {
                        if (entity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16).intValue()) {
                            newList.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloudDeviceBean: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            needAddDeviceBean.addAll(newList);
            // A count mismatch means some local did has no cloud node. Example: local dids 5, 6
            // and 7 with cloud nodes "5" and "7" give two matches against three entities, so the
            // map below keeps only did 6, which is failed and taken out of the queue.
            if (needAddDeviceBean.size() != deviceEntities.size()) {
                Log.e(TAG, "compareCloudDeviceBean: 云端和本地数量不一致");
                Map<Integer, DeviceEntity> deviceEntityMap = new HashMap<>();
                for (DeviceEntity entity : deviceEntities) {
                    deviceEntityMap.put(entity.getDid(), entity);
                }

                for (DeviceBean deviceBean : this.needAddDeviceBean) {
                    // Each bean in needAddDeviceBean parsed as hex when it was matched, so this
                    // key is the did it matched.
                    deviceEntityMap.remove(Integer.valueOf(deviceBean.getNodeId(), 16));
                }

                this.failList.addAll(deviceEntityMap.values());

                //这里循环移除deviceEntity中的bean
                if (deviceEntityMap.size() > 0) {
                    for (DeviceEntity entity : deviceEntityMap.values()) {
                        Log.e(TAG, "compareCloudDeviceBean: 移除本地的");
                        deviceEntities.remove(entity);
                    }
                }
            }
            // The devices still queued are the ones the cloud knows, and the add loop starts with
            // them.
            processAllAddEntry();
        } catch (Exception e) {
            Log.e(TAG, "compareCloudDeviceBean: 对比云端数据解析异常 = " + e.getMessage());
            // Any exception during the comparison fails every device still queued and ends the
            // run.
            this.failList.addAll(deviceEntities);
            onLocalResult();
        }
    }

    /**
     * 处理添加逻辑
     */
    private void processAllAddEntry() {
        // Offline the queue is the only step: no upload or reset follows, and the scene is saved
        // in onLocalResult instead.
        if (this.isOffLine()) {
            if (deviceEntities.size() > 0) {
                // Devices are taken from the front, so they are handled in list order until the
                // list is empty.
                currentEntity = deviceEntities.remove(0);
                if (isDeviceType) {
                    // A did with no entry in the map leaves sceneItem null, which
                    // startLocalSendCommand reports as a failure for that device.
                    sceneItem = sceneItemMap.get(currentEntity.getDid());
                }
                startLocalSendCommand();
            } else {
                onLocalResult();
            }
        } else {
            if (deviceEntities.size() > 0) {
                currentEntity = deviceEntities.remove(0);
                if (isDeviceType) {
                    sceneItem = sceneItemMap.get(currentEntity.getDid());
                }
                startLocalSendCommand();
            } else if (successLists.size() > 0 && !isProcessUpload) {
                requestUploadSchedule();
            } else if (needResetList.size() > 0) {
                tempResetList.clear();
                tempResetList.addAll(this.needResetList);
                processResetLocalAllEntry();
            } else {
                onLocalResult();
            }
        }
    }

    /**
     * 开始本地逻辑
     */
    private void startLocalSendCommand() {
        Log.e(TAG, "startLocalSendCommand: 开始给设备添加Schedule命令");
        if (sceneItem != null) {
            // Each callback records the outcome for currentEntity and then re-enters
            // processAllAddEntry, which is what moves on to the next device.
            new ScheduleAddSendCommandManager().startAdd(scheduleTotalBean, currentEntity, sceneItem, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 添加成功");
                    onLocalSuccessProgress();
                    processAllAddEntry();
                }

                @Override
                public void onFail(String errorCode, String msg) {
                    Log.e(TAG, "onFail: 添加失败, msg = " + msg);
                    onLocalFailProgress();
                    processAllAddEntry();
                }
            });
        } else {
            Log.e(TAG, "startLocalSendCommand: SceneItem事件类型为空，报失败");
            // A missing item counts as a failure, so the loop still moves on to the next device.
            onLocalFailProgress();
            processAllAddEntry();
        }
    }

    /**
     * 处理云端逻辑
     */
    private void requestUploadSchedule() {
        Log.e(TAG, "requestUploadSchedule: 开始处理云端Schedule");
        // Set before any async work, so a later pass through processAllAddEntry cannot start a
        // second upload.
        isProcessUpload = true;
        setSceneScheduleItem();
        // The first scene entity, with this schedule's item attached, is saved locally first. The
        // upload starts on the main thread only when that save emits.
        addDispose(SceneRepository.getInstance().createOrUpdate(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((entity) -> {
                    new ScheduleUploadManager(null).startUpload(scheduleEntity, new UploadListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "onSuccess: 处理云端Schedule成功");
                            // currentEntity is still the last device handled. Only if it is in
                            // successLists does the listener get one more success progress call.
                            if (successLists.contains(currentEntity)) {
                                onLocalSuccessProgress();
                            }
                            processAllAddEntry();
                        }

                        @Override
                        public void onFail(String errorCode, String msg) {
                            Log.e(TAG, "onFail: 处理云端schedule失败，msg = " + msg);
                            processUploadScheduleFail();
                        }
                    });
                }));
    }

    //处理失败逻辑 1. 退出 2. 继续重置
    private void processUploadScheduleFail() {
        // When both DeviceType and fragmentEnterType are non-zero, the run ends with the successes
        // as they stand. Otherwise every successful device moves to needResetList and failList,
        // and successLists is emptied. The next pass then finds an empty queue, no successes and a
        // non-empty reset list, so remove commands go out.
        if (this.scheduleTotalBean.DeviceType != 0 && this.scheduleTotalBean.fragmentEnterType != 0) {
            onLocalResult();
        } else {
            needResetList.addAll(successLists);
            failList.addAll(successLists);
            successLists.clear();
            processAllAddEntry();
        }
    }

    //处理重置流程
    private void processResetLocalAllEntry() {
        // Each remove, whatever its outcome, comes back here, so the list is walked to the end.
        // Since successLists was emptied before the reset, onLocalResult then only calls the
        // listener.
        if (tempResetList.size() > 0) {
            currentEntity = tempResetList.remove(0);
            startResetLocal(currentEntity);
        } else {
            onLocalResult();
        }
    }

    private void startResetLocal(DeviceEntity deviceEntity) {
        // Hardware named in the multi-channel list gets the multi-channel remove with a channel
        // list; all other hardware gets the single-channel remove.
        if (DeviceBlackList.isScheduleMultiChannelDevice(deviceEntity.getHardwareName())) {
            Log.e(TAG, "startResetLocal: 开始处理多路设备");
            List<Integer> channels = new ArrayList<>();
            if (ProductType.getByName(deviceEntity.getHardwareName()) == ProductType.PPT) {
                // Starting at 1 and stopping before 2, this adds only channel 1.
                for (int i = 1; i < 2; i++) {
                    channels.add(i);
                }
            }
            new ScheduleRemoveMultiSendCommandManager().startRemove(this.scheduleTotalBean.scheduleId, deviceEntity, channels, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String errorCode, String msg) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + msg);
                    processResetLocalAllEntry();
                }
            });
        } else {
            Log.e(TAG, "startResetLocal: 开始处理单路设备");
            new ScheduleRemoveNormalSendCommandManager().startRemove(this.scheduleTotalBean.scheduleId, deviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String errorCode, String msg) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + msg);
                    processResetLocalAllEntry();
                }
            });
        }
    }

    /**
     * 设置SceneItem
     */
    private void setSceneScheduleItem() {
        //移除Scene中属于当前Schedule的ScheduleItem
        List<ScheduleItemState> existScheduleItemState = new ArrayList<>(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleItems());
        // The loop walks a copy, so removing from the scene's own list does not disturb the
        // iteration. Dropping items with this sid first means a second call leaves one item for
        // the schedule, not two.
        for (ScheduleItemState itemState : existScheduleItemState) {
            if (itemState.sid == scheduleEntity.getSid()) {
                scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleItems().remove(itemState);
            }
        }

        if (isDeviceType) {
            // Only the first map value is used, and HashMap order is not insertion order, so with
            // several devices the item chosen is not fixed. An empty map adds a blank item that
            // only carries the sid.
            Iterator<SceneItemState> iterator = sceneItemMap.values().iterator();
            if (iterator.hasNext()) {
                ScheduleItemState scheduleItemState = LUtils.getScheduleItemStateFromSceneItem(iterator.next());
                scheduleItemState.sid = scheduleEntity.getSid();
                this.scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleItems().add(scheduleItemState);
            } else {
                ScheduleItemState scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleEntity.getSid();
                this.scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleItems().add(scheduleItemState);
            }
        } else {
            // sceneItem is still the item passed to startAdd, because the single-item path never
            // overwrites it.
            ScheduleItemState scheduleItemState = LUtils.getScheduleItemStateFromSceneItem(this.sceneItem);
            scheduleItemState.sid = scheduleEntity.getSid();
            this.scheduleTotalBean.deviceGroupScene.sceneEntities.get(0).getScheduleItems().add(scheduleItemState);
        }
    }

    private void onLocalResult() {
        // With no success nothing is saved; the listener gets the empty success list and the
        // failures.
        if (successLists.size() > 0) {
            if (GlobalBean.offLineMode) {
                // Offline the scene was not saved during the run. This chain saves the schedule,
                // resets scene status, attaches the schedule item and saves the first scene, in
                // that order on an io thread, then notifies on the main thread.
                addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                        .subscribeOn(Schedulers.io()).doOnNext(entity -> {
                            resetNowSceneListStatus(scheduleTotalBean);
                        })
                        .flatMap((entity -> {
                            setSceneScheduleItem();
                            return SceneRepository.getInstance().createOrUpdate(scheduleTotalBean.deviceGroupScene.sceneEntities.get(0));
                        }))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(entity -> {
                            if (listener != null) {
                                listener.onResult(successLists, failList);
                            }
                        }));
            } else {
                // Online the scene was saved before the upload, so only the schedule is saved
                // here.
                addDispose(ScheduleRepository.getInstance().createOrUpdate(this.scheduleEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            resetNowSceneListStatus(scheduleTotalBean);
                            if (listener != null) {
                                listener.onResult(successLists, failList);
                            }
                        }));
            }
        } else {
            if (listener != null) {
                listener.onResult(successLists, failList);
            }
        }
        // This runs as soon as the save is subscribed, not when the save completes.
        this.unRegisterBus();
    }

    private void onLocalFailProgress() {
        // The contains check keeps each device once in failList, while the listener is still told
        // on every call.
        if (!failList.contains(currentEntity)) {
            failList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    private void onLocalSuccessProgress() {
        // The same rule holds for successLists: a device can arrive here twice, and it is stored
        // once but reported each time.
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }

    private ScheduleEntity scheduleEntity;
    private ScheduleTotalBean scheduleTotalBean;
    private OperationAddScheduleListener listener;
    /**
     * Queue of devices still waiting for the add command, emptied from the front.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    //用于记录添加失败的DeviceEntity
    private List<DeviceEntity> failList = new ArrayList<>();
    //用于记录添加成功的DeviceEntity
    private List<DeviceEntity> successLists = new ArrayList<>();
    private DeviceEntity currentEntity;
    /**
     * Devices that get a remove command after a failed upload; tempResetList is the copy consumed
     * during that pass.
     */
    private List<DeviceEntity> needResetList = new ArrayList<>();
    private List<DeviceEntity> tempResetList = new ArrayList<>();
    private boolean isDeviceType = true;
    private SceneItemState sceneItem;
    /**
     * Scene item for each device did, used only when isDeviceType is true.
     */
    private HashMap<Integer, SceneItemState> sceneItemMap = new HashMap<>();
    public void forceProcessed(OperationListener listener) {
    }

    /**
     * Only ever set to true, so one instance uploads at most once.
     */
    private boolean isProcessUpload = false;
}
