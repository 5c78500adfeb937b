/*
 * Makes a device signal its location, either through the cloud gateway or directly over the mesh.
 * For gateway setups it looks up the cloud device for the mesh did in a shared node-id cache,
 * refills that cache from the home detail request on a miss, and publishes a DP command. Otherwise
 * a timer sends a four-byte mesh frame. isProcessResponse decides whether time-up counts as
 * success or as a time-out, and a matching reply ends the run early with success.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.alibaba.fastjson.JSONObject;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindMeManager extends RxBusBaseManager {
    private DeviceEntity mDeviceEntity;

    public void startFind(DeviceEntity deviceEntity, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        // With this flag left false, configLocal sends the frame once and treats the end of the
        // short timer as success instead of waiting for a reply.
        isProcessResponse = false;
        registerBus();
        if (isGateway()) {
            checkDeviceBeanIsExist();
        } else {
            if (initHandler()) {
                configLocal();
            } else {
                // If initHandler returns false, no frame is sent and the caller gets a failure
                // with an empty code and message.
                onFail("", "");
            }
        }
    }

    private void configLocal() {
        // When a reply is required, the timer is set to 10 counts and a missing reply becomes a
        // time-out; otherwise it is set to a single count.
        if (isProcessResponse) {
            setTimerCount(10);
            startTimer(10);
        } else {
            setTimerCount(1);
            startTimer(1);
        }
    }

    private void requestDeviceListInit() {
        long currentHomeId = NortazoManager.homeID;
        TuyaHomeSdk.newHomeInstance(currentHomeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                List<DeviceBean> deviceList = bean.getDeviceList();
                int j = deviceList.size();
                for (int i = 0; i < j; ++i) {
                    final DeviceBean deviceBean = deviceList.get(i);
                    // Every device in the home is cached, not only the target, and node ids are
                    // stored upper-cased, so the key from LUtils must use the same case to match.
                    NortazoManager.allDeviceByNodeID.put(deviceBean.getNodeId().toUpperCase(), deviceBean);
                }
                gatewaySendDps();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });
    }

    private void checkDeviceBeanIsExist() {
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(mDeviceEntity.getDid()));
        if (deviceBean != null) {
            gatewaySendDps();
        } else {
            requestDeviceListInit();
        }
    }

    private void gatewaySendDps() {
        // The lookup is repeated because this is also reached after the cache refill; a device
        // still missing after the refill fails with an empty code and message.
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(mDeviceEntity.getDid()));
        if (deviceBean != null) {
            ITuyaDevice mTuyaDevice = TuyaHomeSdk.newDeviceInstance(deviceBean.devId);
            // LinkedHashMap keeps the product key under 101 ahead of the second entry in the JSON
            // text.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("101", ProductKey.getInstance().getProductKey(mDeviceEntity.getHardwareName()));


            ProductType type = ProductType.getByName(mDeviceEntity.getHardwareName());
            // These three product types get an empty value under 108; all other types get it under
            // 106.
            if (type == ProductType.RSIBH5 || type == ProductType.AC_RB02 || type == ProductType.MULTIVIEW) {
                map.put("108", "");
            } else {
                map.put("106", "");
            }
            Log.e("Send Cmd：", JSONObject.toJSONString(map));
            mTuyaDevice.publishDps(JSONObject.toJSONString(map), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 发送DPS点失败， error = " + error);
                    FindMeManager.super.onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 发送DP点成功");
                    FindMeManager.super.onSuccess();
                }
            });
        } else {
            onFail("", "");
        }
    }

    @Override
    protected void onTimerRun(final int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 " + " count = " + count);
        byte[] data = new byte[4];
        data[0] = (byte) 0xB6;
        data[1] = (byte) 0x02;
        data[2] = (byte) 0x14;
        data[3] = (byte) 0x00;
        DataModel.sendData(mDeviceEntity.getDid(), data, false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        // Reaching the end is a time-out only when a reply was required; otherwise the frame has
        // been sent and success is reported.
        if (isProcessResponse) {
            super.onFail("", App.get().getString(R.string.time_out));
        } else {
            super.onSuccess();
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int did = event.data.getInt("DeviceIdSrc");
        final byte[] data = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
        if (data != null && did == mDeviceEntity.getDid()) {
            // A reply counts when it comes from the target and starts with B6 12 15, and it always
            // means success.
            if (data[0] == (byte) 0xB6 && data[1] == (byte) 0x12 && data[2] == (byte) 0x15) {
                reqMap.add(did);
                cancelTimerInterval();
                super.onSuccess();
            }
        }
    }
}
