/*
 * Removes a device in one of three ways. Given a DeviceBean, it deletes the local row by node id
 * and, in the same call, queries the cloud home to remove the device with the same devId. Given a
 * DeviceEntity, it deletes the local row; when online, it also removes the cloud device whose hex
 * node id equals the did. removeGateway deletes the gateway row and removes cloud devices of two
 * product IDs one at a time. Cloud outcomes end in onLocalSuccess, which delays success by 5000 ms
 * for gateways.
 */
package com.galnorex.mesh.managers.remove.device;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeviceRemoveManger extends RxBusBaseManager {
    private final String TAG = getClass().getSimpleName();

    private DeviceBean mDeviceBean;
    private DeviceEntity mDeviceEntity;

    /**
     * Cloud devices queued by removeGateway; processAllBleCloudRemove consumes them front to back.
     */
    private List<DeviceBean> bleDeviceBeans = new ArrayList<>();
    /**
     * Reset to false by both remove overloads and set by removeGateway. It decides whether
     * onLocalSuccess delays the success callback.
     */
    private boolean isGateType = false;

    /**
     * The local delete and the cloud query start together without waiting on each other, and
     * success comes from the cloud side through queryHomeList. A null bean fails with an empty
     * code.
     */
    public void remove(DeviceBean deviceBean, OperationListener listener) {
        this.listener = listener;
        this.mDeviceBean = deviceBean;
        isGateType = false;
        if (deviceBean == null) {
            super.onFail("", "Device is Empty!");
        } else {
            removeLocal(deviceBean);
            queryHomeList();
        }
    }

    /**
     * The local delete and repository cleanup run on the io scheduler. Offline, success is
     * reported from that subscriber, which runs on an io thread because there is no observeOn.
     * Online, success comes from queryHomeList instead, which starts without waiting for the local
     * delete.
     */
    public void remove(DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        isGateType = false;
        if (deviceEntity == null) {
            super.onFail("", "Device is Empty!");
        } else {
            Log.e(TAG, "删除的deviceId = " + deviceEntity.getDid());

            addDispose(DeviceRepository.getInstance().delete(deviceEntity).subscribeOn(Schedulers.io())
                    .subscribe(s -> {
                        GroupRepository.getInstance().clearEmpty();
                        SceneRepository.getInstance().clearEmpty();
                        TimerRepository.getInstance().clearEmpty();
                        ScheduleRepository.getInstance().clearEmpty();
                        if (isOffLine()) DeviceRemoveManger.super.onSuccess();
                    }, e -> Log.e(TAG, "传的nodeId有问题")));
            if (!isOffLine()) {
                queryHomeList();
            }

        }
    }

    /**
     * Deletes by the bean's node id, then calls clearEmpty on the group, scene, timer and schedule
     * repositories. Nothing is reported to the listener, so callers report the outcome separately;
     * errors are only logged.
     */
    private void removeLocal(DeviceBean deviceBean) {
        addDispose(DeviceRepository.getInstance().deleteByNodeId(deviceBean.getNodeId()).subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    GroupRepository.getInstance().clearEmpty();
                    SceneRepository.getInstance().clearEmpty();
                    TimerRepository.getInstance().clearEmpty();
                    ScheduleRepository.getInstance().clearEmpty();
                }, e -> Log.e(TAG, "传的nodeId有问题")));
    }

    /**
     * Deletes the gateway row right away, whatever the cloud later does. It then queues every
     * cloud device in the home with one of the two product IDs. An empty queue reports success
     * after the gateway delay, and a failed home query reports its error code and message.
     */
    public void removeGateway(DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        isGateType = true;

        bleDeviceBeans.clear();

        addDispose(DeviceRepository.getInstance().delete(deviceEntity).subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    Log.e(TAG, "本地网关删除成功");
                    GroupRepository.getInstance().clearEmpty();
                    SceneRepository.getInstance().clearEmpty();
                    TimerRepository.getInstance().clearEmpty();
                    ScheduleRepository.getInstance().clearEmpty();
                }, e -> Log.e(TAG, "传的nodeId有问题")));

        NortazoManager.getInstance(App.get().getApplicationContext()).queryHomeListByHomeID(NortazoManager.homeID, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                for (DeviceBean deviceBeanSub : homeBean.getDeviceList()) {
                    if (deviceBeanSub != null) {
                        if ("3sqq8siv".equals(deviceBeanSub.getProductId()) || "awpf6wip".equals(deviceBeanSub.getProductId())) {
                            bleDeviceBeans.add(deviceBeanSub);
                        }
                    }
                }
                if (bleDeviceBeans.size() < 1) {
                    DeviceRemoveManger.this.onLocalSuccess();
                } else {
                    processAllBleCloudRemove();
                }
            }

            @Override
            public void onError(String s, String s1) {
                Log.e(TAG, "请求HomeList失败" + s1);
                DeviceRemoveManger.super.onFail(s, s1);
            }
        });
    }

    /**
     * Removes queued devices one at a time, each success triggering the next. The first error
     * reports failure and leaves the later devices in the cloud. An empty queue ends in
     * onLocalSuccess.
     */
    private void processAllBleCloudRemove() {
        if (bleDeviceBeans.size() > 0) {
            DeviceBean bleDeviceBean = bleDeviceBeans.remove(0);
            TuyaHomeSdk.newDeviceInstance(bleDeviceBean.getDevId()).removeDevice(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    DeviceRemoveManger.super.onFail(code, error);
                    Log.e(TAG, "删除网关云上设备失败" + error);
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "删除网关设备成功");
                    processAllBleCloudRemove();
                }
            });
        } else {
            onLocalSuccess();
        }
    }

    /**
     * Set when queryHomeList finds a cloud device to remove; without a match, success is reported
     * with no cloud call.
     */
    boolean isFound = false;

    /**
     * With mDeviceBean set, a device is matched by devId. Otherwise the local entity's did is
     * compared with the cloud node id read as hex, so node id "1a" matches did 26; a node id that
     * is not valid hex is skipped.
     */
    private void queryHomeList() {
        isFound = false;
        NortazoManager.getInstance(App.get().getApplicationContext()).queryHomeListByHomeID(NortazoManager.homeID, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                for (DeviceBean deviceBeanSub : homeBean.getDeviceList()) {
                    if (mDeviceBean != null && deviceBeanSub != null) {
                        if (!deviceBeanSub.getDevId().equals(mDeviceBean.getDevId())) {
                            continue;
                        }
                        isFound = true;
                        removeCloud(deviceBeanSub);
                        Log.e(TAG, "0找到了要删除的DeviceBean");
                    } else {
                        // 云端设备的nodeId为十六进制，与本地did比较，无法解析的nodeId跳过
                        try {
                            if (mDeviceEntity == null || deviceBeanSub == null || deviceBeanSub.getNodeId() == null
                                    || mDeviceEntity.getDid() != Integer.valueOf(deviceBeanSub.getNodeId(), 16)) {
                                continue;
                            }
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        isFound = true;
                        Log.e(TAG, "1找到了要删除的DeviceBean");
                        removeCloud(deviceBeanSub);
                    }
                    // Reached only after a match, since non-matches leave by continue, so at most
                    // one cloud device is removed.
                    break;
                }
                if (!isFound) {
                    onLocalSuccess();
                }
            }

            @Override
            public void onError(String s, String s1) {
                Log.e(TAG, "请求HomeList失败" + s1);
                DeviceRemoveManger.super.onFail(s, s1);
            }
        });
    }


    /**
     * Deletes the local row by node id again before the cloud call. Only cloud success reports
     * success; a cloud error reports failure after the local delete has already started.
     */
    private void removeCloud(DeviceBean bleDeviceBean) {
        removeLocal(bleDeviceBean);
        TuyaHomeSdk.newDeviceInstance(bleDeviceBean.getDevId()).removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                DeviceRemoveManger.super.onFail(code, error);
                Log.e(TAG, "删除云上设备失败" + error);
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "删除设备成功");
                onLocalSuccess();
            }
        });
    }

    /**
     * Gateway removals report success 5000 ms later on the main looper; other removals report it
     * immediately.
     */
    private void onLocalSuccess() {
        Log.e(TAG, "删除成功，是否是网关类型 = " + isGateType);
        if (isGateType) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                DeviceRemoveManger.super.onSuccess();
            }, 5000);
        } else {
            DeviceRemoveManger.super.onSuccess();
        }
    }

}
