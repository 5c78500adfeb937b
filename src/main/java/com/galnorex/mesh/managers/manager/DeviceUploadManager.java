/*
 * Uploads locally stored mesh devices to the Tuya cloud home and then links the home's sub-devices
 * to a gateway. A start call fills the inherited deviceEntities queue. Unless offline mode reports
 * success at once, it fetches the home detail so compareCloud can map each local did to an
 * existing cloud devId. processAllUpload then drains the queue one device at a time: a device not
 * yet in the cloud is joined to the mesh first, then its property string is saved in
 * 1023-character remark chunks and the device is renamed before the next one is taken. Each step
 * runs from the previous request's callback, errors in fetching, joining, saving or renaming end
 * the run through onFail, and an empty queue leads to the gateway relation request and then
 * onSuccess.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductKey;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-run state lives in fields that all the callbacks share, and each start call clears the queue
 * and replaces the listener, so a new start call replaces the state of any chain still running.
 */
public class DeviceUploadManager extends BaseManager {

    private final String TAG = this.getClass().getSimpleName() + ": ";

    /**
     * Cloud devId of the device being saved, taken from existDeviceBean or from the join reply; it
     * stays set after a run, and renameCurrent relies on that.
     */
    private String cloudDevId;

    /**
     * When false, devices already present in the cloud are skipped with no property save or
     * rename; new devices are uploaded either way.
     */
    private boolean isRefreshProperty = true;

    /**
     * Maps a local did to the devId of the cloud device whose hex node id equals it; each
     * compareCloud call rebuilds it.
     */
    private Map<Integer, String> existDeviceBean = new HashMap<>();

    public void setRefreshProperty(boolean refreshProperty) {
        isRefreshProperty = refreshProperty;
    }

    public DeviceUploadManager(Activity context) {
        super(context);
    }


    /**
     * Single-device upload that fetches the home detail first; in offline mode the listener is
     * told of success at once and nothing is sent.
     */
    public void startUpload(DeviceEntity deviceEntity, UploadListener listener) {
        this.listener = listener;
        if (GlobalBean.offLineMode){
            super.onSuccess();
            return;
        }
        this.deviceEntity = deviceEntity;
        deviceEntities.clear();
        // The entity is also kept in the inherited deviceEntity field, but processAllUpload works
        // only from the queue.
        deviceEntities.add(deviceEntity);
        requestDeviceListInit();
    }

    /**
     * Uses a home detail the caller already has, so no fetch is made, and offline mode is not
     * checked on this path.
     */
    public void startUpload(HomeBean deviceBeans, DeviceEntity deviceEntity, UploadListener listener) {
        this.listener = listener;
        this.deviceEntity = deviceEntity;
        deviceEntities.clear();
        deviceEntities.add(deviceEntity);
        compareCloud(deviceBeans);
    }

    private void requestDeviceListInit() {
        System.out.println(TAG + "init开始请求HomeList ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                System.out.println(TAG + "init开始请求HomeList 成功 = " + homeBean.getDeviceList().size());
                compareCloud(homeBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                // A failed home fetch ends the run through onFail before any device is processed.
                onFail(errorCode, errorMsg);
            }
        });
    }

    private void compareCloud(HomeBean deviceBeans) {
        // Cleared so that matches from an earlier run cannot mark a device as already uploaded.
        existDeviceBean.clear();
        for (DeviceEntity deviceEntity1 : deviceEntities) {
            for (DeviceBean deviceBean : deviceBeans.getDeviceList()) {
                try {
                    // Cloud node ids are hex strings, so "001a" parses to 26 and matches a did of
                    // 26. A node id that fails to parse is skipped and the search goes on with the
                    // next device.
                    int nodeId = Integer.valueOf(deviceBean.getNodeId(), 16);
                    // The inner loop stops at the first cloud device whose node id matches, so
                    // each did maps to one devId.
                    if (nodeId == deviceEntity1.getDid()) {
                        existDeviceBean.put(deviceEntity1.getDid(), deviceBean.getDevId());
                        break;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        // Runs even when nothing matched, in which case every queued device is treated as new.
        processAllUpload();
    }

    public void startUpload(List<DeviceEntity> deviceEntities, UploadListener listener) {
        this.listener = listener;
        if (GlobalBean.offLineMode){
            super.onSuccess();
            return;
        }
        // Only devices returned by LUtils.getNeedUploadDevices are queued; if none are,
        // processAllUpload goes straight to the gateway relation step.
        List<DeviceEntity> needDeviceEntities = LUtils.getNeedUploadDevices(deviceEntities);
        this.deviceEntities.clear();
        this.deviceEntities.addAll(needDeviceEntities);
        requestDeviceListInit();
    }

    public void startUploadCurrentMesh(UploadListener listener) {
        this.listener = listener;
        if (GlobalBean.offLineMode){
            super.onSuccess();
            return;
        }
        // Each emission of the repository's device list starts a list upload, with the query
        // subscribed on the io scheduler and the subscription registered through addDispose.
        addDispose(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io()).subscribe(deviceEntities -> {
            startUpload(deviceEntities, listener);
        }));
    }

    private void processAllUpload() {
        // The head of the queue is removed before any request, so each callback that calls
        // processAllUpload again moves on to the next device. For a queue [A, B] where only B's
        // did is in existDeviceBean, A is joined, saved and renamed, then B is saved and renamed
        // under its mapped devId, and the empty queue then triggers requestHomeAllDeviceList.
        if (deviceEntities.size() > 0) {
            final DeviceEntity tempEntity = deviceEntities.remove(0);
            if (tempEntity != null) {
                if (existDeviceBean.get(tempEntity.getDid()) != null) {
                    if (isRefreshProperty) {
                        cloudDevId = existDeviceBean.get(tempEntity.getDid());
                        requestSavePropertyAndSaveLocal(tempEntity);
                    }else {
                        // This recursion is synchronous, so skipped devices are consumed in one
                        // call stack until a device needs a request or the queue empties.
                        processAllUpload();
                    }
                } else {
                    requestAddSelf2Cloud(tempEntity);
                }
            } else {
                // A null entry is handled like the end of the queue, and entries after it are not
                // processed in this run.
                requestHomeAllDeviceList();
            }
        } else {
            requestHomeAllDeviceList();
        }
    }

    /**
     * Incremented once per join request and used only in log output; nothing in this class resets
     * it.
     */
    int uploadIndex  = 0;


    private void requestAddSelf2Cloud(final DeviceEntity deviceEntity) {
        uploadIndex ++;
        System.out.println(TAG + "正在上传第几个：" + uploadIndex);
        Log.e(TAG, "正在上传第几个："+uploadIndex );
        System.out.println(TAG + "开始把mesh添加到云端");
        // The device key sent to the cloud is the current place's passphrase.
        final String devKey = App.get().getCurrentPlace().getPassphrase();
        String uuid = deviceEntity.getUuidMsg();
        // Dashes are stripped, and the same string is sent as both uuid and mac.
        uuid = uuid.replace("-", "");
        // The did becomes four lowercase hex digits. For example, did 26 gives "001a", the form
        // that compareCloud parses back.
        final String nodeId = String.format("%04x", deviceEntity.getDid()).toLowerCase();
        Map options = new LinkedHashMap();
        options.put("isFK", false);
        Map<String, Object> requestData = new LinkedHashMap<>();
        requestData.put("meshId", NortazoManager.sigMeshBean.getMeshId());
        requestData.put("devKey", devKey);
        requestData.put("uuid", uuid);
        requestData.put("options", options);
        requestData.put("mac", uuid);
        requestData.put("ver", "0.1");
        requestData.put("nodeId", nodeId);
        requestData.put("productKey", ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName()));
        TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiJoinMesh, GlobalBean.VerJoinMesh, requestData, String.class, new ITuyaDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Parsing the reply and starting the property save run on a new thread rather than
                // on the callback's thread.
                new Thread(() -> {
                    System.out.println(TAG + "添加云端设备成功 = " + s);
                    if (s != null) {
                        Map map = JSON.parseObject(s, Map.class);
                        // A reply without devId is reported as a failure with the
                        // add_device_failed string, and the queue stops there.
                        if (map == null || map.get("devId") == null) {
                            onFail("", activity.getString(R.string.add_device_failed));
                        } else {
                            System.out.println(TAG + "上云成功，开始准备改属性吧");
                            cloudDevId = (String) map.get("devId");
                            System.out.println(TAG + "上云成功 ，拿到的DevId = " + cloudDevId);
                            requestSavePropertyAndSaveLocal(deviceEntity);
                        }
                    } else {
                        onFail("", "null");
                    }
                }).start();
            }

            @Override
            public void onError(String errorCode, String s1) {
                System.out.println(TAG + "添加云端设备失败 = " + errorCode);
                onFail(errorCode, s1);
            }
        });
    }


    /**
     * Maps each remark code to a chunk of the property string for the device being saved. Entries
     * are removed as each chunk is accepted, so an empty map means that all chunks were sent.
     */
    Map<String, String> allSendMap = new HashMap<>();


    private void requestSavePropertyAndSaveLocal(final DeviceEntity deviceEntity) {
        System.out.println("开始请求修改云上属性");

        final String value = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(deviceEntity);
        System.out.println("修改的属性 values = " + value);
        initSendData(value);

        // Uses the cloudDevId field, which processAllUpload or the join reply sets just before
        // this call.
        processAllRemarkEntry(cloudDevId, deviceEntity);
    }

    private void processAllRemarkEntry(String cloudDevId, DeviceEntity deviceEntity){
        Iterator<String> it = allSendMap.keySet().iterator();
        // Sends one chunk per request and goes on only from the success callback. After a chunk is
        // accepted, its entry is removed through the iterator and the next call's fresh iterator
        // picks another key; once the map is empty the device is renamed. An error calls onFail
        // and leaves the remaining chunks in the map.
        if (it.hasNext()){
            String key = it.next();
            String value = allSendMap.get(key);
            Map<String, Object> requestData1 = new LinkedHashMap<>();
            requestData1.put("bizType", 0);
            requestData1.put("devId", cloudDevId);
            requestData1.put("code", key);
            requestData1.put("value", value);
            System.out.println("上传的key = " + key + " / 上传的value = " + value);
            TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, requestData1, String.class, new ITuyaDataCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    System.out.println("上传一part Remark成功 result = " + s);
                    it.remove();
                    processAllRemarkEntry(cloudDevId, deviceEntity);
                }

                @Override
                public void onError(String s, String s1) {
                    System.out.println("修改属性失败 errorCode = " + s1);
                    onFail(s, s1);
                }
            });
        }else {
            System.out.println("修改属性成功");
            // The rename's success callback is what hands control back to processAllUpload for the
            // next device.
            requestRename(cloudDevId, deviceEntity.getName());
        }

    }

    // 按1023字符分段，键依次为 remark、remark1、remark2…
    private void initSendData(String data){
        // Clearing drops any chunks left over from a save that failed part-way.
        allSendMap.clear();
        // Counts chunks by ceiling division: 2500 characters give 2500/1023 + 1 = 3, while 2046
        // give exactly 2 because the remainder is zero. An empty string gives 0 + 1 and then 0,
        // since 0 % 1023 is 0, so the map stays empty and processAllRemarkEntry goes straight to
        // the rename.
        int total_num = data.length()/1023 + 1;
        if (data.length()%1023 == 0){
            total_num = data.length()/1023;
        }
        if (total_num>0) {
            if (total_num == 1) {
                allSendMap.put("remark", data);
            } else {
                for (int m = 0; m < total_num; m++) {
                    if (m == 0) {
                        // With 2500 characters the chunks are [0,1023) and [1023,2046), and the
                        // last chunk takes the rest from 2046 to 2500, so only the final chunk can
                        // be shorter than 1023.
                        allSendMap.put("remark", data.substring(0, 1023));
                    } else if (m == total_num - 1) {
                        allSendMap.put("remark" + m, data.substring((m) * 1023));
                    } else {
                        allSendMap.put("remark" + m, data.substring((m) * 1023, (m + 1) * 1023));
                    }
                }
            }
        }
    }


    /**
     * cloudDevId存在时，直接更新属性
     */
    public void requestSavePropertyAndSaveLocal(String cloudDevId, final DeviceEntity deviceEntity) {
        // Same chunked save as the private overload, but with a devId from the caller. That devId
        // is not stored in the cloudDevId field, and after the rename the chain calls
        // processAllUpload, which works on whatever the queue then holds.
        System.out.println("开始请求修改云上属性");
        final String value = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(deviceEntity);
        System.out.println("修改的属性 values = " + value);
        initSendData(value);
        processAllRemarkEntry(cloudDevId, deviceEntity);
    }


    /**
     * cloudDevId存在时，直接更新属性
     */
    public void requestSavePropertyAndSaveLocalDevice(String cloudDevId, final DeviceEntity deviceEntity) {
        System.out.println("开始请求修改云上属性");
        final String value = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(deviceEntity);
        // Sends the whole property string under the single remark code with no chunking. Both
        // outcomes are only logged, and neither onFail nor the listener is called, so no chain
        // continues from here.
        String key = "remark";
        System.out.println("修改的属性 values = " + value);
        Map<String, Object> requestData = new LinkedHashMap<>();
        requestData.put("bizType", 0);
        requestData.put("devId", cloudDevId);
        requestData.put("code", key);
        requestData.put("value", value);
        TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, requestData, String.class, new ITuyaDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                System.out.println("修改属性成功 result = " + s);
            }

            @Override
            public void onError(String s, String s1) {
                System.out.println("修改属性失败 errorCode = " + s1);
            }
        });
    }


    private void requestRename(String mDevId, String name) {
        System.out.println("开始修改蓝牙名称");
        // Failure ends the run through onFail, and success resumes the queue.
        TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId()).renameMeshSubDev(mDevId, name, new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                System.out.println("开始修改蓝牙名称 失败 error = " + s1);
                onFail(s, s1);
            }

            @Override
            public void onSuccess() {
                System.out.println("开始修改蓝牙名称 成功");
                processAllUpload();
            }
        });
    }

    public void renameCurrent(String name, OperationListener listener) {
        // Works only after an upload has left cloudDevId set; a missing name or devId is reported
        // as a failure with an empty code and message.
        if (name == null || name.isEmpty() || cloudDevId == null || cloudDevId.isEmpty()) {
            if (listener != null) {
                listener.onFail("", "");
            }
            return;
        }
        System.out.println("开始修改蓝牙名称");
        // This rename reports to its own listener and does not touch the upload queue or the
        // manager's listener.
        TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId()).renameMeshSubDev(cloudDevId, name, new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                System.out.println("开始修改蓝牙名称 失败 error = " + s1);
                if (listener != null) {
                    listener.onFail(s, s1);
                }
            }

            @Override
            public void onSuccess() {
                System.out.println("开始修改蓝牙名称 成功");

                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    private void requestHomeAllDeviceList() {
        System.out.println("开始请求HomeList ");
        // The home detail is fetched again after the uploads, so its device list includes devices
        // joined during this run.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                System.out.println("开始请求HomeList 成功 = " + homeBean.getDeviceList().size());

                requestSubordinationGateway(homeBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println("开始请求HomeList 失败 = " + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });
    }

    List<DeviceBean> subordinationBeans = new ArrayList<>();
    List<DeviceBean> gatewayBeans = new ArrayList<>();

    private void requestSubordinationGateway(HomeBean deviceBeans) {
        System.out.println("开始关联设备 ");
        // A home with no devices finishes the run as a success without any relation request.
        if (deviceBeans == null || deviceBeans.getDeviceList() == null || deviceBeans.getDeviceList().size() <= 0) {
            super.onSuccess();
            return;
        }
        subordinationBeans.clear();
        for (DeviceBean deviceBean : deviceBeans.getDeviceList()) {
            System.out.println("关联的设备 getParentId() = " + deviceBean.getParentId());
            System.out.println("关联的设备 getProductId() = " + deviceBean.getProductId());
            // Devices with this product id are treated as gateways, and all others as sub-devices
            // to be linked.
            if (deviceBean.getProductId().equals("3sqq8siv")) {
                gatewayBeans.add(deviceBean);
            } else {
                subordinationBeans.add(deviceBean);
            }
        }
        DeviceBean targetGateway = null;
        // A gateway already held in NortazoManager is reused. Otherwise the first online gateway is
        // chosen, falling back to the first one found, and it is stored for later calls.
        if (NortazoManager.gatewayBean != null) {
            targetGateway = NortazoManager.gatewayBean;
        } else {
            if (gatewayBeans.size() > 0) {
                targetGateway = gatewayBeans.get(0);
                for (DeviceBean deviceBean : gatewayBeans) {
                    if (deviceBean.getIsOnline()) {
                        targetGateway = deviceBean;
                        break;
                    }
                }
                NortazoManager.gatewayBean = targetGateway;
            }
        }
        // The relation request needs at least one sub-device and a gateway; otherwise the run ends
        // as a success.
        if (subordinationBeans.size() > 0 && targetGateway != null) {
            String[] deviceIds = new String[subordinationBeans.size()];
            for (int j = 0; j < subordinationBeans.size(); j++) {
                // Node ids are sent as the cloud reports them, which are the hex strings that
                // compareCloud parses.
                deviceIds[j] = subordinationBeans.get(j).getNodeId();
            }
            LinkedHashMap<String, Object> requestDatalinked = new LinkedHashMap<>();
            // NortazoManager.gatewayBean is the same object as targetGateway here, because it was
            // either the source of targetGateway or was just set to it.
            requestDatalinked.put("devId", NortazoManager.gatewayBean.getDevId());
            requestDatalinked.put("gwId", NortazoManager.gatewayBean.getDevId());
            requestDatalinked.put("nodeIds", deviceIds);
            requestDatalinked.put("sourceMeshId", NortazoManager.sigMeshBean.getMeshId());
            requestDatalinked.put("targetMeshId", NortazoManager.gatewayBean.getDevId());
            TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiRelationUpdate, GlobalBean.VerRelationUpdate, requestDatalinked, String.class, new ITuyaDataCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    System.out.println("开始关联设备 成功 result = " + s);
                    DeviceUploadManager.super.onSuccess();
                }

                @Override
                public void onError(String s, String s1) {
                    System.out.println("开始关联设备 失败 errorMessage = " + s1);
                    // A relation error is only logged and still reported as success, so the upload
                    // itself counts as done.
                    DeviceUploadManager.super.onSuccess();
                }
            });
        } else {
            super.onSuccess();
        }
    }
}
