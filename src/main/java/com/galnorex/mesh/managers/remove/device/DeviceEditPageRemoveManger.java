/*
 * Removes a device chosen on its edit page. Gateways go straight to removing every cloud device in
 * the home with one of two product IDs, one at a time. Intercoms skip the reset command; other
 * devices are first sent a reset through DeviceResetManager. After that step, offline mode deletes
 * only the local record. Online mode first finds the cloud device whose hex node id equals the
 * local did and removes it. Every successful path ends in onLocalSuccess, which deletes the local
 * entity, tidies related repositories and then reports success.
 */
package com.galnorex.mesh.managers.remove.device;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.ixdavo.v700.talk;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeviceEditPageRemoveManger extends RxBusBaseManager {
    private final String TAG = getClass().getSimpleName();

    private DeviceBean mDeviceBean;
    private DeviceEntity mDeviceEntity;

    /**
     * When true, a failed reset command does not stop the removal; the device is still removed
     * from the cloud and local storage.
     */
    private boolean isForce = false;

    /**
     * Cloud devices queued for removal along with a gateway; processAllBleCloudRemove takes them
     * from the front.
     */
    private List<DeviceBean> bleDeviceBeans = new ArrayList<>();
    /**
     * Set in clickDelete; onLocalSuccess reads it to clear gateway state and delay the success
     * callback.
     */
    private boolean isGateType = false;
    /**
     * Set when queryHomeList matches a cloud device; with no match, only the local record is
     * removed.
     */
    private boolean isFound = false;

    // 这个是删除节点的Manager，删除节点前需要先发送命令到网络给节点，然后才可以删除节点
    public void clickDelete(boolean isForce, DeviceEntity deviceEntity, OperationListener listener) {
        this.isForce = isForce;
        this.mDeviceEntity = deviceEntity;
        this.listener = listener;
        // Gateways skip the reset command entirely. The hardware name is mapped through
        // ProductType.getByName.
        if (ProductType.getByName(deviceEntity.getHardwareName()) == ProductType.GATEWAY) {
            isGateType = true;
            removeGateway();
        } else {
            isGateType = false;

            // Intercoms get no reset command; every other product waits for DeviceResetManager
            // first.
            if (ProductType.INTERCOM == ProductType.getByName(mDeviceEntity.getHardwareName())) {
                requestResetBle(false);
            } else {
                requestResetBle(true);
            }
        }
    }

    /**
     * With isNeedSendCommand true, removal waits for the reset result; without it, removal
     * continues at once. Either way, offline mode deletes only the local record, while online mode
     * first looks the device up in the cloud home.
     */
    private void requestResetBle(boolean isNeedSendCommand) {
        if (isNeedSendCommand) {
            new DeviceResetManager().startReset(mDeviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    if (GlobalBean.offLineMode){
                        onLocalSuccess();
                    }else {
                        queryHomeList();
                    }
                }

                @Override
                public void onFail(String code, String msg) {
                    // Force mode treats a failed reset as done and carries on. Otherwise the
                    // failure code and message go to the caller and nothing is deleted.
                    if (isForce) {
                        if (GlobalBean.offLineMode){
                            onLocalSuccess();
                        }else {
                            queryHomeList();
                        }
                    } else {
                        DeviceEditPageRemoveManger.super.onFail(code, msg);
                    }
                }
            });
        }else {
            if (GlobalBean.offLineMode){
                onLocalSuccess();
            }else {
                queryHomeList();
            }
        }
    }

    /**
     * Fetches the current home's device list and queues each non-null device with one of the two
     * listed product IDs. It then removes those devices from the cloud one by one. If none are
     * queued, it goes straight to local deletion.
     */
    public void removeGateway() {
        // Cleared so that devices left from an earlier run are not removed a second time.
        bleDeviceBeans.clear();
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
                    onLocalSuccess();
                } else {
                    processAllBleCloudRemove();
                }
            }

            @Override
            public void onError(String s, String s1) {
                Log.e(TAG, "请求HomeList失败" + s1);
                DeviceEditPageRemoveManger.super.onFail(s, s1);
            }
        });
    }

    /**
     * Takes the head of the queue and, on success, calls itself for the next device. For example,
     * three queued devices mean three cloud calls in sequence, then onLocalSuccess. The first
     * cloud error reports failure and stops, leaving the rest in the cloud and the local record in
     * place.
     */
    private void processAllBleCloudRemove() {
        if (bleDeviceBeans.size() > 0) {
            DeviceBean bleDeviceBean = bleDeviceBeans.remove(0);
            TuyaHomeSdk.newDeviceInstance(bleDeviceBean.getDevId()).removeDevice(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    DeviceEditPageRemoveManger.super.onFail(code, error);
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
     * Fetches the home's cloud devices and looks for the one whose node id, read as hex, equals
     * the local did. A match is removed from the cloud before the local record. With no match,
     * only the local record is removed.
     */
    private void queryHomeList() {
        // Reset because the manager may be reused for another deletion.
        isFound = false;
        NortazoManager.getInstance(App.get().getApplicationContext()).queryHomeListByHomeID(NortazoManager.homeID, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                for (DeviceBean deviceBeanSub : homeBean.getDeviceList()) {
                    if (deviceBeanSub != null && deviceBeanSub.getNodeId() != null) {
                        // Cloud node ids are hex strings, so node id "1a" matches did 26. A node
                        // id that is not valid hex is skipped.
                        int nodeId;
                        try {
                            nodeId = Integer.valueOf(deviceBeanSub.getNodeId(), 16);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (mDeviceEntity.getDid() == nodeId) {
                            isFound = true;
                            Log.e(TAG, "1找到了要删除的DeviceBean");
                            removeCloud(deviceBeanSub);
                            // Stops at the first match, so at most one cloud device is removed.
                            break;
                        }
                    }
                }

                // The local record is still removed when the cloud holds no matching device.
                if (!isFound) {
                    onLocalSuccess();
                }
            }

            @Override
            public void onError(String s, String s1) {
                Log.e(TAG, "请求HomeList失败" + s1);
                DeviceEditPageRemoveManger.super.onFail(s, s1);
            }
        });
    }


    /**
     * Deletes the device from the cloud. The local record is removed only after that succeeds, so
     * a cloud error keeps the local entry.
     */
    private void removeCloud(DeviceBean bleDeviceBean) {
        TuyaHomeSdk.newDeviceInstance(bleDeviceBean.getDevId()).removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                DeviceEditPageRemoveManger.super.onFail(code, error);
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
     * Deletes the local entity on the io scheduler, then calls clearEmpty on the group, scene,
     * timer and schedule repositories. All of this happens before the result is delivered on the
     * main thread.
     */
    private void onLocalSuccess() {
        Log.e(TAG, "删除成功，是否是网关类型 = " + isGateType);
        addDispose(DeviceRepository.getInstance().delete(mDeviceEntity).subscribeOn(Schedulers.io())
                .doOnNext(s -> {
                    GroupRepository.getInstance().clearEmpty();
                    SceneRepository.getInstance().clearEmpty();
                    TimerRepository.getInstance().clearEmpty();
                    ScheduleRepository.getInstance().clearEmpty();


                    // Removing an intercom resets its stored settings and calls talk.setConfig
                    // again; setConfig sends only while unregistered, as for a new PIN.
                    if (ProductType.INTERCOM == ProductType.getByName(mDeviceEntity.getHardwareName())) {
                        Log.e(TAG, "onLocalSuccess: 删除了InterCom");
                        LUtils.resetInterComParSharedPreferences();
                        talk.isRegister = false;
                        talk.setConfig(App.get());
                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {

                    // After a gateway removal, the shared NortazoManager gateway fields are
                    // cleared and success is reported 5000 ms later. Other devices report success
                    // at once.
                    if (isGateType) {
                        NortazoManager.gatewayBean = null;
                        NortazoManager.isHaveGateway = false;
                        NortazoManager.isOnline = false;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            DeviceEditPageRemoveManger.super.onSuccess();
                        }, 5000);
                    } else {
                        DeviceEditPageRemoveManger.super.onSuccess();
                    }
                }));
    }

}
