/*
 * Removes one schedule from a list of mesh devices, one device at a time, and reports progress for
 * each device plus a final success/failure split to an OperationAddScheduleListener. When online,
 * startRemove first fetches the cloud home and moves devices missing from it into the fail list;
 * offline, it skips that check. processAllRemoveEntry then takes each device in turn, sends a
 * delete command through one of two command managers, strips the schedule from the device record,
 * saves it and, when online, uploads the schedule. Every completion or failure callback calls
 * processAllRemoveEntry again, so the chain ends only when the queue is empty, and onLocalResult
 * then saves the schedule and hands both lists to the listener.
 */
package com.galnorex.mesh.managers.remove.schedule;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.ScheduleUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleRemoveDeviceLocalManager extends RxBusBaseManager {

    private ScheduleEntity scheduleEntity;
    private ScheduleTotalBean scheduleTotalBean;
    /**
     * Device being processed now; set only by processAllRemoveEntry and read by the progress
     * callbacks after each asynchronous step returns.
     */
    private DeviceEntity currentEntity;

    /**
     * Work queue of devices still to process; processAllRemoveEntry consumes it from the front, so
     * it ends empty.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Devices that failed at any step or were missing from the cloud home; given to the listener
     * at the end together with successLists.
     */
    private List<DeviceEntity> failList = new ArrayList<>();
    private List<DeviceEntity> successLists = new ArrayList<>();

    private OperationAddScheduleListener listener;

    /**
     * Cloud device beans matched to queued devices by node id; cleared and rebuilt on each
     * compareCloud call.
     */
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();

    public ScheduleRemoveDeviceLocalManager() {

    }

    /**
     * Devices are appended to the queue, not replaced, so one instance serves one removal. Copying
     * them into this list leaves the caller's list untouched by later removals.
     */
    public void startRemove(ScheduleEntity scheduleEntity, ScheduleTotalBean scheduleTotalBean,List<DeviceEntity> deviceEntities, OperationAddScheduleListener listener) {
        this.listener = listener;

        this.scheduleEntity = scheduleEntity;
        this.scheduleTotalBean = scheduleTotalBean;

        this.deviceEntities.addAll(deviceEntities);

        if (isOffLine()) {
            processAllRemoveEntry();
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * Fetches the home identified by NortazoManager.homeID; if the request fails, no device is
     * attempted and all of them are reported as failed.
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
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                failList.addAll(deviceEntities);
                onLocalResult();
            }
        });
    }

    /**
     * Only devices that also exist in the cloud home are attempted. Cloud node ids are hex
     * strings: "1a" matches a local did of 26. A cloud device whose node id fails to parse is
     * skipped.
     */
    private void compareCloud(HomeBean bean) {
        Log.e(TAG, "compareCloud: 开始对比HomeBean");
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> listToAdd = new ArrayList<>();
            for (DeviceEntity entity : deviceEntities) {
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    try {
                        if (entity.getDid() == Integer.valueOf(deviceBean.getNodeId(),16)) {
                            listToAdd.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            needAddDeviceBean.addAll(listToAdd);

            // A size mismatch means some queued device had no cloud match. For example, with
            // queued dids 26 and 27 and cloud node ids "1a" and "2b", only 26 matches, so the map
            // is left holding 27, which goes to the fail list and is dropped from the queue.
            if (needAddDeviceBean.size() != deviceEntities.size()) {
                Log.e(TAG, "compareCloud: 云端和本地数量不一致");

                Map<Integer, DeviceEntity> deviceEntityMap = new HashMap<>();
                for (DeviceEntity deviceEntity : deviceEntities) {
                    deviceEntityMap.put(deviceEntity.getDid(), deviceEntity);
                }

                for (DeviceBean deviceBean : needAddDeviceBean) {
                    // Only beans whose node id parsed were added, so this parse cannot throw here.
                    deviceEntityMap.remove(Integer.valueOf(deviceBean.getNodeId(),16));
                }

                failList.addAll(deviceEntityMap.values());

                if (deviceEntityMap.size() > 0) {
                    for (DeviceEntity value : deviceEntityMap.values()) {
                        Log.e(TAG, "compareCloud: 移除本地的");
                        deviceEntities.remove(value);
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
     * Advances the chain: takes the next device off the front and sends it the delete command, or
     * finishes with onLocalResult once the queue is empty.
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
        Log.e(TAG, "startLocalSendCommand: 开始给设备删除Schedule命令");
        // PPT devices are cleared per channel. The first schedule item with this sid decides the
        // channels: a right selection gives 1 and a left selection gives 2, so both together give
        // [1, 2]. With no matching item the list is empty and the multi manager reports success
        // without sending anything.
        if (ProductType.getByName(currentEntity.getHardwareName()) == ProductType.PPT) {
            List<Integer> channels = new ArrayList<>();
            List<ScheduleItemState> scheduleItemStates = currentEntity.getScheduleItems();
            for (ScheduleItemState scheduleItemState : scheduleItemStates) {
                if (scheduleItemState.sid == scheduleEntity.getSid()) {
                    if (scheduleItemState.isRightPowerSelect) {
                        channels.add(1);
                    }
                    if (scheduleItemState.isLeftPowerSelect) {
                        channels.add(2);
                    }
                    break;
                }
            }
            new ScheduleRemoveMultiSendCommandManager().startRemove(scheduleEntity.getSid(), currentEntity, channels, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除PPT成功");
                    requestUploadSchedule(currentEntity);
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    Log.e(TAG, "onFail: 删除PPT失败, msg = " + errorMsg);
                    // On a failed command the device is marked failed, its record is left
                    // unedited, and the chain moves on.
                    onLocalFailProgress();
                    processAllRemoveEntry();
                }
            });
        }else {
            new ScheduleRemoveNormalSendCommandManager().startRemove(scheduleEntity.getSid(), currentEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除成功");
                    requestUploadSchedule(currentEntity);
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    Log.e(TAG, "onFail: 删除失败, msg = " + errorMsg);
                    onLocalFailProgress();
                    processAllRemoveEntry();
                }
            });
        }
    }

    private void requestUploadSchedule(DeviceEntity currentEntity) {
        Log.e(TAG, "requestUploadSchedule: 开始处理云端Schedule");
        // The loops iterate copies so the live lists can be edited inside them without a
        // ConcurrentModificationException.
        List<ScheduleItemState> tempScheduleItems = new ArrayList<>(currentEntity.getScheduleItems());
        List<Integer> tempScheduleIds = new ArrayList<>(currentEntity.getScheduleId());
        for (ScheduleItemState temp : tempScheduleItems) {
            if (temp.sid == scheduleEntity.getSid()) {
                currentEntity.getScheduleItems().remove(temp);
            }
        }

        for (Integer temp : tempScheduleIds) {
            if (temp == scheduleEntity.getSid()) {
                // temp is an Integer, so this calls remove(Object) and drops that value, not the
                // element at index temp.
                currentEntity.getScheduleId().remove(temp);
            }
        }

        // The stripped record is saved on the io scheduler and its result is handled on the main
        // thread; addDispose keeps the subscription.
        Disposable disposable = DeviceRepository.getInstance().createOrUpdate(currentEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntity -> {
                    // Offline, the local save alone counts as success. Online, the device counts
                    // as succeeded only once the schedule upload also succeeds.
                    if (isOffLine()) {
                        onLocalSuccessProgress();
                        processAllRemoveEntry();
                    } else {
                        new ScheduleUploadManager(null).startUpload(scheduleEntity, new UploadListener() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "onSuccess: 处理云端Schedule成功");
                                onLocalSuccessProgress();
                                processAllRemoveEntry();
                            }

                            @Override
                            public void onFail(String errorCode, String errorMsg) {
                                Log.e(TAG, "onFail: 处理云端schedule失败，msg = " + errorMsg);
                                onLocalFailProgress();
                                processAllRemoveEntry();
                            }
                        });
                    }
                }, throwable -> {
                    // A failed save marks the device as failed, though the command has already
                    // been sent to it.
                    Log.e(TAG, "requestUploadSchedule: 保存设备失败 = " + throwable.getMessage());
                    onLocalFailProgress();
                    processAllRemoveEntry();
                });
        addDispose(disposable);
    }

    /**
     * Final step of every path: saves the schedule entity, gives the listener both lists whether
     * or not the save succeeds, then unregisters from the bus.
     */
    private void onLocalResult() {
        addDispose(ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(scheduleEntity1 -> {
                    if (listener != null) {
                        listener.onResult(successLists, failList);
                    }
                    unRegisterBus();
                }, throwable -> {
                    Log.e(TAG, "onLocalResult: 保存Schedule失败 = " + throwable.getMessage());
                    if (listener != null) {
                        listener.onResult(successLists, failList);
                    }
                    unRegisterBus();
                }));
    }

    /**
     * Adds the current device to the fail list only once, even if it is reported twice, but
     * notifies the listener on each call.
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
     * Mirrors onLocalFailProgress for successes: the list is kept free of duplicates, and the
     * listener is notified on each call.
     */
    private void onLocalSuccessProgress() {
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }

        if (listener != null) {
            listener.onSuccessProgress(currentEntity);
        }
    }

}
