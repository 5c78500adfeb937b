/*
 * Fetches a cloud property record for a Tuya device and turns it into a NortazoDevice.
 * processAllEntry removes the first device from the list, makes it currentDeviceBean, resets the
 * retry count and requests its properties through the s.m.dev.property.get API; an empty list
 * reports success at once. A failed request is retried for the same device until the retries run
 * out, and the failure then goes to the listener and to the base class. A reply is parsed into a
 * NortazoDevice built from the cloud device's mac, name and hex node id, which is replaced by the
 * JSON in the reply's remark field when that is present, and the result is logged by
 * parse2DeviceEntity.
 */
package com.galnorex.mesh.managers.drop;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.managers.interfaces.DropDeviceListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DropTuyaDeviceManager extends BaseManager {

    private ArrayList<DeviceBean> deviceBeans = new ArrayList<>();
    private DeviceBean currentDeviceBean;
    private DropDeviceListener listener;
    private int retryCount = 3;

    public DropTuyaDeviceManager(Activity context) {
        super(context);
    }

    /**
     * The list is not copied, so processAllEntry's remove(0) shrinks the caller's own list.
     */
    public void startDrop(ArrayList<DeviceBean> deviceBeanArrayList, DropDeviceListener listener) {
        this.listener = listener;
        deviceBeans = deviceBeanArrayList;
        processAllEntry();
    }

    private void processAllEntry() {
        if (deviceBeans.size() > 0) {
            currentDeviceBean = deviceBeans.remove(0);
            resetCount();
            getProperty(currentDeviceBean);
        } else {
            onLocalSuccess();
        }
    }

    private void resetCount() {
        retryCount = 3;
    }

    /**
     * 请求一个device的属性值, 失败时重试
     */
    private void getProperty(final DeviceBean currentDeviceBean) {
        Log.e(TAG, "getProperty: 请求属性, name = " + currentDeviceBean.getName());
        Map<String,Object> postData = new HashMap<>();
        postData.put("bizType", 0);
        postData.put("devId", currentDeviceBean.getDevId());
        TuyaHomeSdk.getRequestInstance().requestWithApiName("s.m.dev.property.get", "2.0", postData, String.class, new ITuyaDataCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.e(TAG, "onSuccess: 请求属性成功");
                parseDeviceProperty(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 请求属性失败" + "msg = " + errorMessage);
                // The decrement happens after the check, so a count of 3 allows three retries and
                // four requests in all; the fourth failure sees 0, fails the check and calls
                // onLocalFail.
                if (retryCount-- > 0) {
                    getProperty(currentDeviceBean);
                } else {
                    onLocalFail(errorCode, errorMessage);
                }
            }

        });
    }

    /**
     * 解析device属性
     */
    private void parseDeviceProperty(Object result) {
        NortazoDataBean.NortazoDevice nortazoDevice = new NortazoDataBean.NortazoDevice();
        try {
            //初始化一个默认的
            nortazoDevice.mac = LUtils.getMacFormCloud(currentDeviceBean.getMac());
            nortazoDevice.name = currentDeviceBean.getName();
            // The node id is read as hex, so 1a gives 26; a null or non-hex id throws
            // NumberFormatException, which the catch below reports through onLocalFail.
            nortazoDevice.deviceId = Integer.valueOf(currentDeviceBean.getNodeId(), 16);

            // A plain substring test on the raw reply decides whether it is parsed as JSON at all.
            if (result != null && result.toString().contains("appearanceShortname")) {
                Map lightStateMap = JSON.parseObject(String.valueOf(result), Map.class);
                if (lightStateMap.size() > 0 && lightStateMap.get("remark") != null) {

                    // A remark that is not a String throws ClassCastException and lands in the
                    // catch; a null parse result keeps the default device.
                    NortazoDataBean.NortazoDevice nortazoDevice1 = JSON.parseObject((String) lightStateMap.get("remark"), NortazoDataBean.NortazoDevice.class);
                    if (nortazoDevice1 != null) {
                        Log.e(TAG, "parseDeviceProperty: nortazoDevice不为空");
                        nortazoDevice = nortazoDevice1;
                        //更改mac,name,deviceId
                        nortazoDevice.mac = LUtils.getMacFormCloud(currentDeviceBean.getMac());
                        nortazoDevice.deviceId = Integer.valueOf(currentDeviceBean.getNodeId(), 16);
                        if (currentDeviceBean.getName() != null && !currentDeviceBean.getName().isEmpty()) {
                            nortazoDevice.name = currentDeviceBean.getName();
                        }
                    }
                }
            } else if (currentDeviceBean.productId != null && currentDeviceBean.productId.equals("awpf6wip")) {//网关
                nortazoDevice.appearanceShortname = "CCGW";
                nortazoDevice.icon = "Gateway";

            }

            parse2DeviceEntity(nortazoDevice);
        } catch (Exception e) {
            Log.e(TAG, "parseDeviceProperty: 解析属性异常" + e.getMessage());
            onLocalFail("", e.getMessage());
        }

    }

    /**
     * 输出解析得到的kastaDevice
     */
    private void parse2DeviceEntity(NortazoDataBean.NortazoDevice nortazoDevice) {
        Log.e(TAG, "parse2DeviceEntity: 传入的kastaDevice = " + nortazoDevice.toString());
    }


    private void onLocalFail(String errorCode, String error) {
        if (listener != null) {
            listener.onFail(errorCode, error);
        }
        onFail(errorCode, error);
    }

    /**
     * The listener hears the result before the base class's onSuccess runs; onLocalFail uses the
     * same order.
     */
    private void onLocalSuccess() {
        if (listener != null) {
            listener.onResult(deviceEntities);
        }
        onSuccess();
    }
}
