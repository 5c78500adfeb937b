/*
 * Adds one schedule to a set of mesh devices, one device at a time, and reports progress and the
 * final result to an OperationAddScheduleListener. When online, it first fetches the home's device
 * list from the Tuya cloud and fails any local device the cloud does not list. Each remaining
 * device gets an add command. Online, its row is then saved and the schedule uploaded; offline,
 * only the row is saved. Devices whose upload fails are sent remove commands once the queue is
 * empty. Each step ends by calling back into processAllAddEntry, so a single device is handled at
 * a time and currentEntity names it.
 */
package com.galnorex.mesh.managers.add.schedule.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.ScheduleUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveMultiSendCommandManager;
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveNormalSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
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

public class ScheduleAddDeviceLocalManager extends RxBusBaseManager {

    /**
     * Work queue: startAdd appends to it and processAllAddEntry removes from the front. A second
     * startAdd call therefore adds to whatever the first run left.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Saved to ScheduleRepository at the end only if at least one device succeeded. Online, it is
     * also uploaded once for each device that acknowledged the add.
     */
    private ScheduleEntity scheduleEntity;
    private ScheduleTotalBean scheduleTotalBean; //Add schedule’s UI bean
    private DeviceEntity currentEntity; //Send device to add scheduleItem
    private OperationAddScheduleListener listener;

    private List<DeviceEntity> failList = new ArrayList<>(); //All device fail add to this schedule
    private List<DeviceEntity> successLists = new ArrayList<>(); //All device success list

    /**
     * Filled only online, by devices whose add command succeeded but whose schedule upload failed.
     */
    private List<DeviceEntity> needResetList = new ArrayList<>(); //Need reset local device’s schedule
    /**
     * Copy of needResetList that the reset phase consumes from the front, leaving needResetList
     * itself unchanged.
     */
    private List<DeviceEntity> tempResetList = new ArrayList<>();
    /**
     * Replaced, not copied, by the setter, and merged after successLists only when onLocalResult
     * reorders.
     */
    private List<DeviceEntity> noNeedRestScheduleItemList = new ArrayList<>(); //Check together to order

    /**
     * Cloud beans matched to local devices by compareCloud; used only to count and exclude
     * matches.
     */
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();

    /**
     * Offline skips the cloud check entirely; online, no device is commanded until the home detail
     * call returns.
     */
    public void startAdd(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean, List<DeviceEntity> deviceEntities, OperationAddScheduleListener listener) {
        this.listener = listener;
        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;
        this.deviceEntities.addAll(deviceEntities);

        if (isOffLine()) {
            processAllAddEntry();
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * Must be set before the run reaches onLocalResult to be included in the final reorder.
     */
    public void setNoNeedRestScheduleItemList(List<DeviceEntity> noNeedRestScheduleItemList) {
        this.noNeedRestScheduleItemList = noNeedRestScheduleItemList;
    }

    /**
     * Step 1. At first request list from cloud
     */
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
                // On failure every queued device is reported failed without any command being
                // sent.
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                failList.addAll(deviceEntities);
                onLocalResult();
            }
        });
    }

    /**
     * This to judge the local is same as cloud or not
     * Sometimes maybe local have but cloud not or less than local
     */
    private void compareCloud(HomeBean bean) {
        Log.e(TAG, "compareCloud: 开始对比HomeBean");
        needAddDeviceBean.clear();

        try {
            List<DeviceBean> list = new ArrayList<>();
            // Compares every local did with every cloud nodeId, so a device matched by two cloud
            // beans adds two entries to list.
            for (DeviceEntity entity : deviceEntities) {
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    // nodeId is read as hexadecimal, so "1a" matches a device whose did is 26. A
                    // nodeId that is not valid hex is skipped.
                    try {
                        if (entity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16).intValue()) {
                            list.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }

            needAddDeviceBean.addAll(list);
            // A mismatch means some local devices have no cloud entry. For example, local dids 5,
            // 6 and 7 with cloud nodeIds "5" and "7" leave did 6 in the map, so that device is
            // marked failed and dropped from the queue.
            if (needAddDeviceBean.size() != deviceEntities.size()) {
                Log.e(TAG, "compareCloud: 云端和本地数量不一致");
                Map<Integer, DeviceEntity> map = new HashMap<>();
                for (DeviceEntity entity : deviceEntities) {
                    map.put(entity.getDid(), entity);
                }

                for (DeviceBean deviceBean : needAddDeviceBean) {
                    // Cannot throw NumberFormatException here, because each bean in
                    // needAddDeviceBean already parsed in the loop above.
                    map.remove(Integer.valueOf(deviceBean.getNodeId(), 16));
                }

                failList.addAll(map.values());

                if (map.size() > 0) {
                    for (DeviceEntity entity : map.values()) {
                        Log.e(TAG, "compareCloud: 移除本地的");
                        deviceEntities.remove(entity);
                    }
                }
            }

            processAllAddEntry();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalResult();
        }
    }

    /**
     * Step 3. This to process all the add entry
     * Step 3.1 Add -> Step 3.2 Update -> Step 3.3 Check Reset
     */
    private void processAllAddEntry() {
        // Both branches pop the next device the same way. Only online mode has a reset phase,
        // since needResetList is filled only after a cloud upload fails.
        if (isOffLine()) {
            if (deviceEntities.size() > 0) { //If still have not process the device
                currentEntity = deviceEntities.remove(0);
                startLocalSendCommand();
            } else {
                onLocalResult();
            }
        } else { //Online
            if (deviceEntities.size() > 0) { //still have not process the device
                currentEntity = deviceEntities.remove(0);
                startLocalSendCommand();
            } else {
                if (needResetList.size() > 0) { //Find the fail device, then go to reset its schedule
                    tempResetList.clear();
                    // Working on a copy keeps needResetList intact while the reset loop empties
                    // tempResetList.
                    tempResetList.addAll(needResetList);
                    processResetLocalAllEntry();
                } else { //Finish all
                    onLocalResult();
                }
            }
        }
    }

    /**
     * Step 2. This to send command to mesh device
     */
    private void startLocalSendCommand() {
        Log.e(TAG, "startLocalSendCommand: 开始给设备添加Schedule命令");
        // A failed add command marks the device failed and moves on. The device never enters
        // needResetList, so no remove command is sent to it.
        new ScheduleAddSendCommandManager().startAdd(scheduleTotalBean, currentEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加成功");
                requestUploadSchedule(currentEntity);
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
     * This is update schedule for online
     */
    private void requestUploadSchedule(DeviceEntity deviceEntity) {
        Log.e(TAG, "requestUploadSchedule: 开始处理云端Schedule");

        //处理云端状态
        if (isOffLine()) {
            processLocal(deviceEntity);
        } else {
            // The device row is saved before the schedule upload. If the upload fails, a
            // successful reset removes the schedule item from it again.
            addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((entity) -> {
                ScheduleUploadManager scheduleUploadManager = new ScheduleUploadManager(null);
                scheduleUploadManager.startUpload(scheduleEntity, new UploadListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 处理云端Schedule成功");
                        // The progress helpers record currentEntity, which still equals
                        // deviceEntity because the next device is popped only afterwards.
                        onLocalSuccessProgress();
                        processAllAddEntry();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 处理云端schedule失败，msg = " + msg);
                        onLocalFailProgress();
                        needResetList.add(deviceEntity); //需要重置设备的Schedule
                        processAllAddEntry();
                    }
                });
            }));
        }
    }

    /**
     * Step 3.2 Local finish add to update database directly
     */
    private void processLocal(DeviceEntity deviceEntity) {
        // The progress callbacks and the next command run on the main thread.
        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((entity) -> {
            // Offline there is no upload step, so a saved row alone counts the device as a
            // success.
            onLocalSuccessProgress();
            processAllAddEntry();
        }));
    }

    /**
     * Step 4. To find the should resent list
     */
    private void processResetLocalAllEntry() {
        // Runs only after the add queue is empty, so resets never interleave with add commands.
        if (tempResetList.size() > 0) {
            currentEntity = tempResetList.remove(0);
            startResetLocal(currentEntity);
        } else {
            onLocalResult();
        }
    }

    /**
     * Start send reset command to local device
     */
    private void startResetLocal(DeviceEntity currentEntity) {
        // Multi-channel devices get a channel list. PPT gets [1], because the loop runs only for i
        // = 1, and other multi-channel types get an empty list.
        if (DeviceBlackList.isScheduleMultiChannelDevice(currentEntity.getHardwareName())) { //多路
            Log.e(TAG, "startResetLocal: 开始处理多路设备");
            List<Integer> list = new ArrayList<>();
            if (ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
                for (int i = 1; i < 2; i++) {
                    list.add(i);
                }
            }
            ScheduleRemoveMultiSendCommandManager manager = new ScheduleRemoveMultiSendCommandManager();
            manager.startRemove(scheduleTotalBean.scheduleId, currentEntity, list, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    // The database update is started but not awaited before the next reset begins.
                    processSaveDatabaseAfterResetSchedule(currentEntity);
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + msg);
                    // A failed reset leaves this schedule's items in the device row and moves on
                    // to the next device; the device stays in failList either way.
                    processResetLocalAllEntry();
                }
            });
        } else {
            Log.e(TAG, "startResetLocal: 开始处理单路设备");
            ScheduleRemoveNormalSendCommandManager manager = new ScheduleRemoveNormalSendCommandManager();
            manager.startRemove(scheduleTotalBean.scheduleId, currentEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processSaveDatabaseAfterResetSchedule(currentEntity);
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

    /**
     * Process database: remove this schedule's items from the device
     */
    private void processSaveDatabaseAfterResetSchedule(DeviceEntity currentEntity) {
        // Iterating a copy lets items be removed from the live list without a
        // ConcurrentModificationException. Every item whose sid equals the schedule id is removed,
        // duplicates included.
        List<ScheduleItemState> items = new ArrayList<>(currentEntity.getScheduleItems());
        for (ScheduleItemState item : items) {
            if (item.sid == scheduleTotalBean.scheduleId) {
                currentEntity.getScheduleItems().remove(item);
            }
        }

        // Subscribed without observeOn or a result handler, so the save runs and finishes on an io
        // thread unobserved.
        addDispose(DeviceRepository.getInstance().createOrUpdate(currentEntity).subscribeOn(Schedulers.io()).subscribe());
    }

    /**
     * 最后一步：结果返回
     */
    private void onLocalResult() {
        // With no successes the schedule row is not saved, and the listener is called directly on
        // the current thread.
        if (successLists.size() > 0) {
            addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity).subscribeOn(Schedulers.io())
                    .doOnNext(entity -> {
                        // Reordering runs in doOnNext on the io thread before the listener is told
                        // on the main thread. The order list puts successes first, then the
                        // devices given to setNoNeedRestScheduleItemList.
                        List<DeviceEntity> restOrderList = new ArrayList<>(successLists);
                        restOrderList.addAll(noNeedRestScheduleItemList);
                        resetNowDeviceTypeListStatus(restOrderList, scheduleTotalBean);
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(entity -> {
                        if (listener != null) {
                            listener.onResult(successLists, failList);
                        }
                    }));
        } else {
            if (listener != null) {
                listener.onResult(successLists, failList);
            }
        }

        // Runs right away, before the asynchronous schedule save and its listener call complete.
        unRegisterBus();
    }

    private void onLocalFailProgress() {
        // The contains check keeps one entry per device, but onFailProgress still fires on every
        // call.
        if (!failList.contains(currentEntity)) {
            failList.add(currentEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentEntity);
        }
    }

    private void onLocalSuccessProgress() {
        // Same deduplication as the fail list; onSuccessProgress still fires on every call.
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }

}
