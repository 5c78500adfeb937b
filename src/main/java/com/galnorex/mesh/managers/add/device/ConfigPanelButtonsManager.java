/*
 * Sets the number of active buttons on a mesh panel device and then records that choice in the
 * cloud and in the local database. startConfig registers for mesh responses. Offline, it starts
 * the send timer at once; online, it first fetches the home detail and finds the cloud device
 * whose hex node id equals the did. Each timer tick resends the button-count command until a reply
 * from the same device arrives or the timer expires. On a reply it updates the entity's button
 * count, hardware name, icon and name, uploads them with retries and saves the entity locally
 * before reporting success.
 */
package com.galnorex.mesh.managers.add.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 配置控制面板
 */
public class ConfigPanelButtonsManager extends RxBusBaseManager {

    /**
     * The device being configured; its did is the mesh destination and is also matched against
     * replies and cloud node ids.
     */
    private DeviceEntity mDeviceEntity;
    /**
     * Cloud record found by compareCloud; it stays null offline or when no node id matches.
     */
    private DeviceBean mDeviceBean;
    /**
     * Home detail passed to the property upload; it is only set on the online path.
     */
    private HomeBean mHomeBean;
    /**
     * The requested count; it is written into the command and used to derive the new hardware
     * name.
     */
    private int buttonsNum = 0;

    public void startConfig(DeviceEntity device,int num, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = device;
        this.buttonsNum = num;

        Log.e(TAG, "startConfig: 配置的按钮数 buttonsNum = " + buttonsNum);
        //Handler初始化失败
        if (!initHandler()) {
            super.onFail("","");
            return;
        }
        //初始化成功，注册事件流
        registerBus();
        // The offline path skips the cloud lookup, so mDeviceBean and mHomeBean stay unset.
        if (isOffLine()) {
            //离线时直接向本地mesh发送配置
            startTimer(10);
        }else{
            //在线则先向云端请求DeviceList
            requestDeviceListInit();
        }
    }

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        // On success the home detail is kept for the later upload; a request error ends the run
        // through the base onFail.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID)
                .getHomeDetail(new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean homeBean) {
                        mHomeBean = homeBean;
                        compareCloud(homeBean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Log.e(TAG, "onError: 请求DeviceList失败"+errorMsg);
                        ConfigPanelButtonsManager.super.onFail(errorCode,errorMsg);
                    }
                });
    }

    private void compareCloud(HomeBean homeBean) {
        try {
            List<DeviceBean> deviceBeans = homeBean.getDeviceList();
            //对比云端数据
            for (DeviceBean db:deviceBeans) {
                // Cloud node ids are hex strings, e.g. "1a" matches did 26. An entry whose id is
                // malformed or null is skipped.
                try {
                    // The boxed Integer is unboxed for the comparison with the int did, so the
                    // values compare numerically, and the first match wins.
                    if (mDeviceEntity.getDid() == Integer.valueOf(db.getNodeId(), 16)) {
                        this.mDeviceBean = db;
                        break;
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + db.getNodeId());
                }
            }
            //处理完成请求本地mesh
            configLocal();
        }catch (Exception e) {
            //解析异常
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            // A null device list lands here through the loop's NullPointerException and fails the
            // run.
            onFail("",e.getMessage());
        }
    }


    private void configLocal() {
        // On the online path, when no node id matched the did, the run fails before any command is
        // sent.
        if (mDeviceBean == null) {
            //参数异常
            onFail("", App.get().getString(R.string.parameter_can_not_null));
        }else {
            //有数据
            startTimer(10);
        }
    }


    @Override
    protected void onTimerRun(int time, long count) {
        // Called on each timer tick, and the same frame is resent every time until a reply cancels
        // the interval.
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + buttonsNum +" / count = " + count);
        // The button count goes in the fifth byte and keeps only its low eight bits; a count of 4
        // is sent as 0x04.
        byte[] buttonData = {0x65, 0x04, 0x00, 0x30, (byte) (buttonsNum), 0x00};
        DataModel.sendData(mDeviceEntity.getDid(), buttonData, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // Reached when no reply stopped the interval in time; type is only logged.
        onFail("", App.get().getString(R.string.time_out));
    }



    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Responses from every device arrive here, and only a source equal to this device's did is
        // acted on.
        int src = event.data.getInt("DeviceIdSrc");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + src);

        if (src == mDeviceEntity.getDid()) {
            // Once the did is recorded in reqMap, later replies are ignored, so the cloud update
            // starts at most once.
            if (reqMap.contains(src)) return;
            reqMap.add(src);
            // The interval is stopped before the upload so that no more command frames go out.
            cancelTimerInterval();
            resetCount();
            updateCloudProperty();
        }
    }


    /**
     * Derives the new properties from buttonsNum and then uploads them; each retry repeats the
     * whole derivation with a new PropertyUploadManager.
     */
    private void updateCloudProperty() {
        //更新按钮数、hwName、图标和名称
        mDeviceEntity.setActiveButtonIdx(buttonsNum);
        String hwName = LUtils.getHCSBNewName(buttonsNum);
        mDeviceEntity.setHardwareName(hwName);
        // The icon depends on the new hardware name, so it must be set after setHardwareName.
        mDeviceEntity.setIcon(DeviceUiMap.initDeviceIcon(mDeviceEntity.getHardwareName()));

        DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(mDeviceEntity.getIcon());
        // With did 26 the name becomes the selected name from the UI map followed by " 26".
        mDeviceEntity.setName(uiMap.selectedNameStr+" " + mDeviceEntity.getDid());


        Log.e(TAG, "updateCloudProperty: 开始更新云端属性,按钮数=" + mDeviceEntity.getActiveButtonIdx());

        PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
        propertyUploadManager.startUpload(mHomeBean, mDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                // The database write runs on the io scheduler and reports on the main thread;
                // success is only reported after the write finishes.
                addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            ConfigPanelButtonsManager.super.onSuccess();
                        }, throwable -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库失败 = " + throwable.getMessage());
                            ConfigPanelButtonsManager.super.onFail("", throwable.getMessage());
                        })
                );
            }

            @Override
            public void onFail(String code, String errorMsg) {
                // This is a post-decrement, so with retryCount 2 the upload is retried twice and
                // the third failure goes to onFail.
                if (retryCount-- > 0) {
                    updateCloudProperty();
                }else{
                    ConfigPanelButtonsManager.super.onFail(code, errorMsg);
                }
            }
        });
    }
}
