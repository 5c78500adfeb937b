/*
 * Removes one mesh device from a room: first over Bluetooth mesh, and then, unless offline mode is
 * on, from the cloud group and from both cloud remark properties, reporting the result through the
 * inherited listener. removeDeviceFromRoom keeps starts at least 3000 ms apart, registers for bus
 * events and resends a group-assignment command every second until onEvent sees a reply from the
 * target device. Online, the reply leads to removeCloudDeviceBean, then resetLocal (which saves
 * the entity without the room index), then updateRoomProperty, then updateDeviceProperty; offline,
 * the reply goes straight to resetLocal. All stages share the singleton's room and device
 * entities, the cached cloud beans and the inherited retryCount. Each ends in onLocalSuccess or
 * onLocalFail, which remove the bus registration, the resend timer and a 60 s overall timeout.
 */
package com.galnorex.mesh.managers.remove.room;

import android.os.Handler;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * All state for one removal is kept in fields, so a call made while another removal is running
 * replaces the device, room and listener that later callbacks use.
 */
public class RoomRemoveDeviceManager extends RxBusBaseManager {
    private final String TAG = getClass().getSimpleName();
    private RoomEntity roomEntity;
    private DeviceEntity deviceEntity;
    private static RoomRemoveDeviceManager instance;
    /**
     * Subscription of the one-second resend interval; cancelTimer disposes it.
     */
    private Disposable timerDisposable;
    /**
     * Time of the last immediate start; deferred starts through relayEntry do not update it.
     */
    private long lastDeleteTime = 0;
    /**
     * Minimum spacing, in milliseconds, between two immediate starts.
     */
    private final int KEEP_WAIT_TIME = 3000;
    /**
     * Deferred start posted by removeDeviceFromRoom. It reads the fields when it runs, so it acts
     * on whichever request was stored last.
     */
    private Runnable relayEntry = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "run: 从不够5秒开始");
            removeEntry();
            startOnceTimeout();
        }
    };
    /**
     * Cloud beans filled by initCloudDeviceGroup. Either one stays null when its lookup finds
     * nothing, and then updateRoomProperty fails.
     */
    private GroupBean groupBean;
    private DeviceBean deviceBean;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * both delayed runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Overall guard armed by startOnceTimeout. If no success or failure arrives within 60 s, it
     * reports TIME_OUT and stops the resend timer.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onLocalFail("TIME_OUT", App.get().getApplicationContext().getString(R.string.error_message_delete_room_device_timeout));
            cancelTimer();
        }
    };


    private RoomRemoveDeviceManager() {
    }

    /**
     * Creates the instance lazily on the first call, without synchronization.
     */
    public static RoomRemoveDeviceManager getInstance() {
        if (null == instance) {
            instance = new RoomRemoveDeviceManager();
        }
        return instance;
    }


    /**
     * The fields are assigned before the null check, so even the empty-input failure is reported
     * to the listener passed in this call.
     */
    public void removeDeviceFromRoom(DeviceEntity deviceEntity, RoomEntity roomEntity, OperationListener listener) {
        this.deviceEntity = deviceEntity;
        this.roomEntity = roomEntity;
        this.listener = listener;
        if (deviceEntity == null || roomEntity == null) {
            onLocalFail("", App.get().getApplicationContext().getString(R.string.error_message_delete_room_device_empty));
            return;
        }
        // Example: if the last immediate start was at t=1000 ms and this call comes at t=2500,
        // elapsed is 1500, which is not above 3000, so the start is posted 1500 ms later instead.
        if (System.currentTimeMillis() - lastDeleteTime > KEEP_WAIT_TIME) {
            lastDeleteTime = System.currentTimeMillis();
            Log.e(TAG, "removeDeviceFromRoom: 超过5秒，直接开始0");
            removeEntry();
            startOnceTimeout();
        } else {
            // The remainder is zero only when exactly 3000 ms have passed, and in that case the
            // start happens at once. removeCallbacks drops any earlier pending start, so only one
            // deferred start can be waiting.
            if (KEEP_WAIT_TIME - (System.currentTimeMillis() - lastDeleteTime) > 0) {
                handler.removeCallbacks(relayEntry);
                handler.postDelayed(relayEntry, KEEP_WAIT_TIME - (System.currentTimeMillis() - lastDeleteTime));
            } else {
                Log.e(TAG, "removeDeviceFromRoom: 超过5秒，直接开始1");
                removeEntry();
                startOnceTimeout();
            }
        }
    }


    /**
     * The bus is registered before any command is sent, so a fast reply still reaches onEvent.
     */
    private void removeEntry() {
        registerBus();
        removeByBle();
    }

    private void removeByBle() {
        // Cleared so that entries from an earlier run cannot make onEvent ignore this run's reply.
        reqMap.clear();
        if (!GlobalBean.offLineMode) {
            initCloudDeviceGroup();
        }
        cancelTimer();
        // take(10) emits the tick values 0 through 9, one per second, with the first tick after 1
        // s.
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                        // Ticks 0 through 8 each send the command again, which is nine sends. Tick
                        // 9, about 10 s after the start, ends the run with a failure if no reply
                        // has arrived.
                        if (aLong < 9) {
                            Log.e(TAG, "定时发送删除Room命令 along=" + aLong);
                            // The local group index is recomputed from the room id on every tick
                            // and passed to the group-assignment command.
                            int newGroupIndex = LUtils.processGetLocalGroupIndex(roomEntity.getRid(), deviceEntity);
                            int requestId = GroupModel.setModelGroupIdReal(deviceEntity.getDid(), 0xff, newGroupIndex, 0, 0);
                            Log.e(TAG, "onNext: 请求删除reqId = " + requestId);
                            reqMap.add(requestId);
                        } else {
                            Log.e(TAG, "本地删除超时");
                            cancelTimer();
                            onLocalFail("", App.get().getApplicationContext().getString(R.string.device_delete_fail));
                        }
                    }


                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "onComplete: 完成");

                    }
                });

    }

    private void cancelTimer() {
        if (null != timerDisposable && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

    }

    /**
     * The group is looked up by the room's node id, first exactly as given and then in lower case.
     * The device bean is looked up by the device's node id.
     */
    private void initCloudDeviceGroup() {
        String deviceGroupId = LUtils.getNodeIdWithDeviceId(roomEntity.getRid());
        this.groupBean = null;
        if (NortazoManager.allGroups.get(deviceGroupId) != null) {
            this.groupBean = NortazoManager.allGroups.get(deviceGroupId);
        } else {
            if (NortazoManager.allGroups.get(deviceGroupId.toLowerCase()) != null) {
                this.groupBean = NortazoManager.allGroups.get(deviceGroupId.toLowerCase());
            }
        }
        //同时获取deviceBean
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
        this.deviceBean = deviceBean;
    }

    /**
     * Looks up the cloud group in the same way as initCloudDeviceGroup. It returns without calling
     * the listener when the group, the SDK group instance or the device bean is missing. On
     * success it continues with resetLocal.
     */
    private void removeByGateway() {
        String deviceGroupId = LUtils.getNodeIdWithDeviceId(roomEntity.getRid());
        long id = -1;
        if (NortazoManager.allGroups.get(deviceGroupId) != null) {
            this.groupBean = NortazoManager.allGroups.get(deviceGroupId);
            id = this.groupBean.getId();
        } else {
            if (NortazoManager.allGroups.get(deviceGroupId.toLowerCase()) != null) {
                this.groupBean = NortazoManager.allGroups.get(deviceGroupId.toLowerCase());
                id = this.groupBean.getId();
            }
        }
        if (id == -1) {
            return;
        }
        ITuyaGroup tuyaGroup = TuyaHomeSdk.newSigMeshGroupInstance(id);

        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
        this.deviceBean = deviceBean;
        if (tuyaGroup == null || deviceBean == null) {
            Log.e(TAG, "removeByGateway: 删除失败，设备为空");
            return;
        }
        tuyaGroup.removeDevice(deviceBean.devId, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                // Post-decrement: with retryCount at 3, the checks see 3, 2 and 1 and retry, then
                // see 0 and fail. That makes four attempts in total.
                if (retryCount-- > 0) {
                    Log.e(TAG, "onError: 删除云端失败计数 retry =" + retryCount + " / error =" + error);
                    removeByGateway();
                } else {
                    Log.e(TAG, "onError: 计数到了，失败！！");
                    onLocalFail(code, error);
                }
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除成功");
                resetLocal();
            }
        });
    }

    /**
     * Sends the room's remark value to the cloud on a new thread. On success it resets the retry
     * budget and continues with the device's remark.
     */
    private void updateRoomProperty() {
        // Without both cloud beans the cloud update cannot run, so the listener is told of the
        // failure.
        if (groupBean == null || deviceBean == null) {
            onLocalFail("", App.get().getApplicationContext().getString(R.string.device_delete_fail));
            return;
        }
        new Thread(() -> {
            String values = NortazoBeanTuyaBuilderWithoutClearData.builderRoom(roomEntity);

            HashMap<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("bizType", "1");
            // The group's numeric id is sent as text with bizType "1", while updateDeviceProperty
            // sends bizType 0 with the device's devId.
            parameters.put("devId", String.valueOf(groupBean.getId()));
            parameters.put("code", "remark");
            parameters.put("value", values);

            TuyaHomeSdk.getRequestInstance().requestWithApiName(
                    GlobalBean.ApiSaveProperty,
                    GlobalBean.VerSaveProperty,
                    parameters, String.class, new ITuyaDataCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e(TAG, "onSuccess: 修改Room属性成功 result = " + result);
                            // Reset so that the device-property stage gets its own three retries.
                            retryCount = 3;
                            updateDeviceProperty();
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Log.e(TAG, "onError: 修改属性失败 count = " + retryCount + "msg = " + errorMessage);
                            if (retryCount-- > 0) {
                                updateRoomProperty();
                            } else {
                                onLocalFail(errorCode, errorMessage);
                            }
                        }
                    });
        }).start();
    }

    private void updateDeviceProperty() {
        // The field is replaced by the entity with the room index removed, and the payload is
        // built from that entity.
        deviceEntity = LUtils.processDelLocalGroupRoomIndex(roomEntity.getRid(), deviceEntity);
        String values = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(deviceEntity);
        Log.e(TAG, "updateDeviceProperty: 修改的属性 values = " + values);
        HashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("bizType", 0);
        parameters.put("devId", deviceBean.getDevId());
        parameters.put("code", "remark");
        parameters.put("value", values);
        TuyaHomeSdk.getRequestInstance().requestWithApiName(
                GlobalBean.ApiSaveProperty,
                GlobalBean.VerSaveProperty,
                parameters, String.class, new ITuyaDataCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e(TAG, "onSuccess: 修改设备属性成功 result = " + result);
                        onLocalSuccess();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Log.e(TAG, "onError: 修改属性失败 count = " + retryCount + "msg = " + errorMessage);
                        if (retryCount-- > 0) {
                            updateDeviceProperty();
                        } else {
                            onLocalFail(errorCode, errorMessage);
                        }
                    }
                });

    }

    /**
     * Saves the device entity without this room's index on the io scheduler. On success it resets
     * retries, then finishes in offline mode or continues to the cloud room property. Any save
     * error is reported as a delete failure.
     */
    public void resetLocal() {
        DeviceEntity entity = LUtils.processDelLocalGroupRoomIndex(roomEntity.getRid(), deviceEntity);
        addDispose(DeviceRepository.getInstance().createOrUpdate(entity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity -> {
                    retryCount = 3;
                    if (GlobalBean.offLineMode) {
                        onLocalSuccess();
                    } else {
                        updateRoomProperty();

                    }
                }, throwable -> onLocalFail("", App.get().getApplicationContext().getString(R.string.device_delete_fail))));
    }

    /**
     * Called by the Otto bus while registered. Only group-id responses whose source is the target
     * device are handled; the request id read here is only logged.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID) {
            int DeviceIdSrc = event.data.getInt("DeviceIdSrc");
            int requestId = event.data.getInt("INTERNALREQUESTID", -1);

            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + DeviceIdSrc + "requestId = " + requestId);
            if (DeviceIdSrc == deviceEntity.getDid()) {
                // A device may reply several times. Its id is recorded in reqMap so that only the
                // first reply stops the resend timer and starts the next stage.
                if (!reqMap.contains(DeviceIdSrc)) {
                    //可能会收到多次回复  拿到回复后用一个集合进行排除只处理一次
                    reqMap.add(DeviceIdSrc);
                    unRegisterBus();
                    cancelTimer();
                    retryCount = 3;
                    if (GlobalBean.offLineMode) {
                        resetLocal();
                    } else {
                        removeCloudDeviceBean();
                    }
                }

            }
        }
    }

    /**
     * Removes the device from the room's cloud group through RoomRemoveDeviceBeanManager, retrying
     * the whole removal on failure within retryCount, and then continues with resetLocal.
     */
    private void removeCloudDeviceBean() {
        List<DeviceEntity> deviceEntities = new ArrayList<>();
        deviceEntities.add(deviceEntity);
        RoomRemoveDeviceBeanManager roomRemoveDeviceBeanManager = new RoomRemoveDeviceBeanManager(null);
        roomRemoveDeviceBeanManager.startRemove(roomEntity, deviceEntities, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除云端Group的DeviceBean成功");
                resetLocal();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 删除云端Group的DeviceBean失败, retry = " + retryCount);
                if (retryCount-- > 0) {
                    removeCloudDeviceBean();
                } else {
                    onLocalFail(code, msg);
                }

            }
        });
    }

    private void startOnceTimeout() {
        // Removed by cancelOnceTimeout on both success and failure, and before a new run arms it.
        handler.removeCallbacks(timeoutRunnable);
        // The 60 s guard covers the whole chain, from the first mesh command to the last cloud
        // update.
        handler.postDelayed(timeoutRunnable, 60 * 1000);
    }

    private void cancelOnceTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Tears down the bus registration, the resend timer and the overall timeout before notifying,
     * so that no later tick or timeout reports a second result.
     */
    private void onLocalFail(String code, String msg) {
        unRegisterBus();
        cancelTimer();
        cancelOnceTimeout();
        super.onFail(code, msg);
    }

    private void onLocalSuccess() {
        unRegisterBus();
        cancelTimer();
        cancelOnceTimeout();
        super.onSuccess();
    }

}
