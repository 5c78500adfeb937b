/*
 * Adds one schedule to a list of mesh devices, one device at a time, and reports which devices
 * took it. When online, the devices are first matched against the cloud home's device list, and
 * devices with no match are failed before any command is sent. The rest get the add command in
 * turn, and each callback starts the next device. Once the queue is empty online, the group is
 * saved and the schedule is uploaded once; if the upload fails and the schedule bean's DeviceType
 * or fragmentEnterType is 0, the devices that took it are sent remove commands. The flow finishes
 * in onLocalResult, which saves the schedule locally when at least one device succeeded, gives
 * both lists to the listener and unregisters from the bus.
 */
package com.galnorex.mesh.managers.add.schedule.group;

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
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleAddGroupLocalManager extends RxBusBaseManager {

    /**
     * Queue of devices still to be sent the add command; processAllAddEntry takes from the front,
     * and the cloud check removes unmatched devices from it.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Devices that did not take the schedule: those with no cloud match, those whose command
     * failed, and those rolled back after a failed upload.
     */
    private List<DeviceEntity> failList      = new ArrayList<>();
    /**
     * Devices that took the schedule; it is cleared when a failed upload moves them to rollback.
     */
    private List<DeviceEntity> successLists  = new ArrayList<>();
    private OperationAddScheduleListener listener;
    // 本地需要重置的设备
    private List<DeviceEntity> needResetList = new ArrayList<>();
    /**
     * Working copy of needResetList that processResetLocalAllEntry uses up, so needResetList
     * itself keeps the full rollback set.
     */
    private List<DeviceEntity> tempResetList = new ArrayList<>();
    // 云端的数据
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();
    private ScheduleEntity scheduleEntity;
    /**
     * First group entity of scheduleTotalBean; it is saved before the upload starts.
     */
    private GroupEntity groupEntity;
    /**
     * Device whose command is in flight; it is also read after the queue empties, when it still
     * holds the last device sent to.
     */
    private DeviceEntity currentEntity;
    private GroupBean groupBean;
    /**
     * Supplies the group entity, scheduleId, DeviceType and fragmentEnterType read later in the
     * flow.
     */
    private ScheduleTotalBean scheduleTotalBean;
    /**
     * Set before the upload starts so that processAllAddEntry uploads at most once; after that, a
     * non-empty successLists no longer leads to another upload.
     */
    private boolean isProcessUpload = false;

    public ScheduleAddGroupLocalManager() {

    }

    /**
     * Precondition: scheduleTotalBean.deviceGroupScene.groupEntities must hold at least one entry,
     * because get(0) is read. The given devices are copied into this object's own queue, so
     * removing entries later leaves the caller's list unchanged.
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, List<DeviceEntity> deviceEntities, OperationAddScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        this.deviceEntities.addAll(deviceEntities);
        groupEntity = scheduleTotalBean.deviceGroupScene.groupEntities.get(0);

        // 如果是离线模式, 跳过判断, 直接给设备发送命令
        if (isOffLine()) {
            processAllAddEntry();
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * Loads the home for NortazoManager.homeID through the Tuya SDK. If that request fails, no
     * command has been sent yet, so every queued device is failed and the result is reported
     * without any rollback.
     */
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                // 对比云端的设备列表, 剔除掉本地多余的设备
                compareCloudDeviceBean(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                failList.addAll(deviceEntities);
                onLocalResult();
            }
        });
    }

    /**
     * Keeps only the queued devices whose did equals a cloud device's node id read as hex, then
     * starts the send chain. Example: dids 26, 27 and 30 against node ids "1a" and "1b" match two
     * of three. The map {26, 27, 30} then loses 26 and 27, so device 30 goes to failList and
     * leaves the queue. Any other exception fails all queued devices and reports at once.
     */
    private void compareCloudDeviceBean(HomeBean bean) {
        Log.e(TAG, "compareCloudDeviceBean: 开始对比HomeBean");
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> deviceBeans = new ArrayList<>();
            for (DeviceEntity entity : deviceEntities) {
                for (DeviceBean bean1 : bean.getDeviceList()) {
                    // Cloud node ids are hex strings, e.g. "1a" matches a local did of 26. A
                    // non-hex id is skipped.
                    try {
                        if (entity.getDid() == Integer.valueOf(bean1.getNodeId(), 16)) {
                            deviceBeans.add(bean1);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloudDeviceBean: 跳过无法解析的 nodeId = " + bean1.getNodeId());
                    }
                }
            }
            needAddDeviceBean.addAll(deviceBeans);
            // 数量不一致时, 移除云端不存在的本地设备
            if (needAddDeviceBean.size() != deviceEntities.size()) {
                Log.e(TAG, "compareCloudDeviceBean: 云端和本地数量不一致");
                Map<Integer, DeviceEntity> removeDevice = new HashMap<>();
                for (DeviceEntity entity : deviceEntities) {
                    removeDevice.put(entity.getDid(), entity);
                }
                for (DeviceBean bean1 : needAddDeviceBean) {
                    // Only ids that parsed above are in needAddDeviceBean, so this parse never
                    // meets the skipped non-hex case.
                    removeDevice.remove(Integer.valueOf(bean1.getNodeId(), 16));
                }
                failList.addAll(removeDevice.values());
                if (removeDevice.size() > 0) {
                    for (DeviceEntity entity : removeDevice.values()) {
                        Log.e(TAG, "compareCloudDeviceBean: 移除本地的");
                        deviceEntities.remove(entity);
                    }
                }
            }
            processAllAddEntry();
        } catch (Exception e) {
            Log.e(TAG, "compareCloudDeviceBean: 对比云端数据解析异常 = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalResult();
        }
    }

    private void compareCloudGroupBean(HomeBean homeBean) {
        try {
            boolean isHave = false;
            for (GroupBean bean : homeBean.getGroupList()) {
                int localGroupId = Integer.valueOf(bean.getLocalId(), 16);
                if (localGroupId == groupEntity.getGid()) {
                    groupBean = bean;
                    isHave = true;
                    compareCloudDeviceBean(bean);
                    break;
                }
            }
            if (!isHave) {
                Log.e(TAG, "compareCloudGroupBean: 没有找到云端的GroupBean");
                failList.addAll(deviceEntities);
                onLocalResult();
            }
        } catch (Exception e) {
            Log.e(TAG, "compareCloudGroupBean: 对比云端数据异常, error = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalResult();
        }
    }

    private void compareCloudDeviceBean(GroupBean bean) {
        Log.e(TAG, "compareCloudDeviceBean: 开始对比HomeBean");
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> deviceBeans = new ArrayList<>();
            for (DeviceEntity entity : deviceEntities) {
                for (DeviceBean bean1 : bean.getDeviceBeans()) {
                    try {
                        if (entity.getDid() == Integer.valueOf(bean1.getNodeId(), 16)) {
                            deviceBeans.add(bean1);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloudDeviceBean: 跳过无法解析的 nodeId = " + bean1.getNodeId());
                    }
                }
            }
            needAddDeviceBean.addAll(deviceBeans);
            // 数量不一致时, 移除云端不存在的本地设备
            if (needAddDeviceBean.size() != deviceEntities.size()) {
                Log.e(TAG, "compareCloudDeviceBean: 云端和本地数量不一致");
                Map<Integer, DeviceEntity> removeDevice = new HashMap<>();
                for (DeviceEntity entity : deviceEntities) {
                    removeDevice.put(entity.getDid(), entity);
                }
                for (DeviceBean bean1 : needAddDeviceBean) {
                    removeDevice.remove(Integer.valueOf(bean1.getNodeId(), 16));
                }
                failList.addAll(removeDevice.values());
                if (removeDevice.size() > 0) {
                    for (DeviceEntity entity : removeDevice.values()) {
                        Log.e(TAG, "compareCloudDeviceBean: 移除本地的");
                        deviceEntities.remove(entity);
                    }
                }
            }
            processAllAddEntry();
        } catch (Exception e) {
            Log.e(TAG, "compareCloudDeviceBean: 对比云端数据解析异常 = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalResult();
        }
    }

    /*************************** process all entry add **************************/
    private void processAllAddEntry() {
        // Drives the whole flow and is called again after each step. Offline, it only empties the
        // queue and then reports. Online, once the queue is empty, it uploads once if anything
        // succeeded, otherwise runs rollback if needResetList has entries, otherwise reports.
        // Trace after a failed upload that is rolled back: the queue is empty, successLists is
        // cleared and needResetList is filled, so the reset branch runs.
        if (isOffLine()) {
            if (deviceEntities.size() > 0) {
                currentEntity = deviceEntities.remove(0);
                startLocalSendCommand();
            } else {
                onLocalResult();
            }
        } else {
            if (deviceEntities.size() > 0) {
                currentEntity = deviceEntities.remove(0);
                startLocalSendCommand();
            } else if (successLists.size() > 0 && !isProcessUpload) {
                requestUploadSchedule();
            } else if (needResetList.size() > 0) {
                // Resets run from a copy so that needResetList still holds the full rollback set.
                tempResetList.clear();
                tempResetList.addAll(needResetList);
                processResetLocalAllEntry();
            } else {
                onLocalResult();
            }
        }
    }

    /**
     * Sends the add command to currentEntity. Success and failure both record progress and then
     * call processAllAddEntry again, so devices are handled strictly one after another.
     */
    private void startLocalSendCommand() {
        Log.e(TAG, "startLocalSendCommand: 开始给设备添加Schedule命令");
        new ScheduleAddSendCommandManager().startAdd(scheduleTotalBean, currentEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加成功");
                onLocalSuccessProgress();
                processAllAddEntry();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 添加失败, msg = " + msg);
                onLocalFailProgress();
                processAllAddEntry();
            }
        });
    }

    /**
     * Saves groupEntity on the io scheduler, then starts the schedule upload on the main thread
     * once the save emits.
     */
    private void requestUploadSchedule() {
        Log.e(TAG, "requestUploadSchedule: 开始处理云端Schedule");
        isProcessUpload = true;
        addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<GroupEntity>() {
                @Override
                public void accept(GroupEntity groupEntity) throws Exception {
                    new ScheduleUploadManager(null).startUpload(scheduleEntity, new UploadListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "onSuccess: 处理云端Schedule成功");
                            // currentEntity still holds the last device sent to. Only if it
                            // took the schedule does the listener get one more success progress
                            // for it; a failed last device stays failed.
                            if (successLists.contains(currentEntity)) {
                                onLocalSuccessProgress();
                            }
                            processAllAddEntry();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            Log.e(TAG, "onFail: 处理云端schedule失败，msg = " + msg);
                            processUploadScheduleFail();
                        }
                    });
                }
            }));
    }

    private void processUploadScheduleFail() {
        // The devices are rolled back only when DeviceType or fragmentEnterType is 0. Otherwise
        // they keep the schedule and the result is reported at once. Rolled-back devices move to
        // failList.
        if (scheduleTotalBean.DeviceType == 0 || scheduleTotalBean.fragmentEnterType == 0) {
            // Devices that took the schedule are queued for removal and are reported as failed.
            needResetList.addAll(successLists);
            failList.addAll(successLists);
            successLists.clear();
            processAllAddEntry();
        } else {
            onLocalResult();
        }
    }

    /**************************** process all reset schedule *********************/
    private void processResetLocalAllEntry() {
        // Sends a remove command to each queued rollback device in turn. When the copy is empty it
        // reports directly instead of going back to processAllAddEntry.
        if (tempResetList.size() > 0) {
            currentEntity = tempResetList.remove(0);
            startResetLocal(currentEntity);
        } else {
            onLocalResult();
        }
    }

    private void startResetLocal(DeviceEntity currentEntity) {
        // Devices that DeviceBlackList lists as multi-channel get the multi-channel remove with a
        // channel list; all others get the single remove. Either outcome moves on to the next
        // device. A failed remove changes no list, because rolled-back devices are already in
        // failList.
        if (DeviceBlackList.isScheduleMultiChannelDevice(currentEntity.getHardwareName())) {
            Log.e(TAG, "startResetLocal: 开始处理多路设备");
            List<Integer> temp = new ArrayList<>();
            ProductType pt = ProductType.getByName(currentEntity.getHardwareName());
            if (pt == ProductType.PPT) {
                // For PPT the loop runs once and the list is [1]; other multi-channel types send
                // an empty list.
                for (int x = 1; x < 2; x++) {
                    temp.add(x);
                }
            }
            new ScheduleRemoveMultiSendCommandManager().startRemove(scheduleTotalBean.scheduleId, currentEntity, temp, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + msg);
                    processResetLocalAllEntry();
                }
            });
        } else {
            Log.e(TAG, "startResetLocal: 开始处理单路设备");
            new ScheduleRemoveNormalSendCommandManager().startRemove(scheduleTotalBean.scheduleId, currentEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + msg);
                    processResetLocalAllEntry();
                }
            });
        }
    }

    /************************** add device result with online and offline mode **************************/

    private void onLocalResult() {
        // Database writes happen only when at least one device succeeded; otherwise the listener
        // is told at once.
        if (successLists.size() > 0) {
            // In offline mode, the schedule save, resetNowGroupListStatus and the save of the
            // first group entity run in sequence on the io scheduler. The listener is called on
            // the main thread after the group save emits.
            if (GlobalBean.offLineMode) {
                addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Consumer<ScheduleEntity>() {
                            @Override
                            public void accept(ScheduleEntity scheduleEntity) throws Exception {
                                resetNowGroupListStatus(scheduleTotalBean);
                            }
                        })
                        .flatMap(new Function<ScheduleEntity, ObservableSource<GroupEntity>>() {
                            @Override
                            public ObservableSource<GroupEntity> apply(ScheduleEntity scheduleEntity) throws Exception {
                                return GroupRepository.getInstance().createOrUpdate(scheduleTotalBean.deviceGroupScene.groupEntities.get(0));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<GroupEntity>() {
                            @Override
                            public void accept(GroupEntity entity) throws Exception {
                                if (listener != null) {
                                    listener.onResult(successLists, failList);
                                }
                            }
                        }));

            } else {
                // Here only the schedule is saved; resetNowGroupListStatus and the listener then
                // run on the main thread.
                addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ScheduleEntity>() {
                            @Override
                            public void accept(ScheduleEntity entity) throws Exception {
                                resetNowGroupListStatus(scheduleTotalBean);
                                if (listener != null) {
                                    listener.onResult(successLists, failList);
                                }
                            }
                        }));
            }
        } else {
            if (listener != null) {
                listener.onResult(successLists, failList);
            }
        }

        // Runs synchronously, so on the save paths it happens before the listener is notified.
        unRegisterBus();
    }

    /**
     * Adds currentEntity to failList only if it is absent, but calls the listener every time.
     */
    private void onLocalFailProgress() {
        if (!failList.contains(currentEntity)) {
            failList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    /**
     * Works the same way for successLists. After an upload this can be called again for the last
     * device, which notifies the listener a second time without adding a duplicate entry.
     */
    private void onLocalSuccessProgress() {
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }

    public void forceProcessed(OperationListener listener) {

    }
}
