/*
 * Pushes a device's serialized settings to the cloud as device properties through the Tuya request
 * API, either for one device with a completion listener or for a list of devices in sequence. For
 * one device, the cloud device id is looked up by node id, or found by fetching the home's device
 * list when the cache lacks it. The serialized string is then split into 1023-character pieces in
 * allSendMap and sent one request at a time, each success triggering the next. The list path sends
 * each device's whole string as a single remark and moves on after each reply. retryCount,
 * allSendMap and deviceAllEntitys are instance fields, so overlapping calls on one instance share
 * them.
 */
package com.galnorex.mesh.managers.manager;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyUploadManager {
    /**
     * Retries left for the current piece or home-detail request; it is reset to 3 at each start
     * and after each successful piece, and decremented by the error callbacks.
     */
    int retryCount = 3; //request property failed retry to upload times
    private final String TAG = this.getClass().getSimpleName() + ": ";
    /**
     * Pending pieces keyed by property code (remark, remark1, remark2 and so on); initSendData
     * fills it and processAllRemarkEntry empties it as each piece succeeds.
     */
    Map<String, String> allSendMap = new HashMap<>();
    /**
     * Queue for the list upload; it holds the caller's own list, so entries are removed from that
     * list as they are sent.
     */
    List<DeviceEntity> deviceAllEntitys = new ArrayList<>();

    /**
     * Uploads the pending remark pieces one at a time; the next piece is sent
     * only after the previous one succeeded.
     *
     * @param cloudDevId
     * @param uploadListener
     */
    private void processAllRemarkEntry(String cloudDevId, UploadListener uploadListener) {
        // Sends only the first key in HashMap iteration order, which need not follow the numeric
        // suffixes; an empty map skips the loop and reports success.
        for (Iterator<String> iterator = allSendMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            String value = allSendMap.get(key);
            Map<String, Object> postData = new LinkedHashMap<>();
            postData.put("bizType", 0);
            postData.put("devId", cloudDevId);
            postData.put("code", key);//key
            postData.put("value", value);
            System.out.println("上传的key = " + key + " / 上传的value = " + value);
            TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty,
                    GlobalBean.VerSaveProperty, postData, String.class, new ITuyaDataCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            System.out.println("上传一part Remark成功 result = " + result);
                            // Each piece gets a fresh budget of three retries.
                            retryCount = 3;
                            //rquest success , remove current key from map & request nextentry
                            iterator.remove();
                            processAllRemarkEntry(cloudDevId, uploadListener);
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            System.out.println(TAG + "上传一part Remark失败 errorCode = " + errorMessage + "重试次数: " + retryCount);
                            // Post-decrement: starting from 3, retries happen at 3, 2 and 1, so a
                            // piece is tried four times before onFail; the same key is resent
                            // because it is still in the map.
                            if (retryCount-- > 0) {
                                //request the remaining entries again
                                processAllRemarkEntry(cloudDevId, uploadListener);
                            } else {
                                if (uploadListener != null) {
                                    uploadListener.onFail(errorCode, errorMessage);
                                }
                            }
                        }
                    });
            //only one entry per call, the callback continues with the rest
            return;
        }
        System.out.println(TAG + "修改属性成功");
        if (uploadListener != null) {
            uploadListener.onSuccess();
        }
    }

    /**
     * Splits s into 1023-character pieces. For 2500 characters, num = 2 + 1 = 3, giving remark
     * [0,1023), remark1 [1023,2046) and remark2 the last 454 characters. For exactly 2046
     * characters num drops to 2 and remark1 takes the rest. An empty string gives num 0 and an
     * empty map, so processAllRemarkEntry reports success without any request.
     */
    private void initSendData(String s) {
        allSendMap.clear();
        int num = s.length() / 1023 + 1; //if length = 1023 => 开始number由2 => 1 避免出现一次remark0
        if (s.length() % 1023 == 0){ //当长度刚好和分段长度相同时，发送片段减少1
            num--;
        }
        if (num > 0) {
            if (num == 1) {   //当本来就不超过1023长度的时候支持发送一次remark
                allSendMap.put("remark", s);
            } else {
                for (int i = 0; i < num; i++) {
                    if (i == 0) {
                        allSendMap.put("remark", s.substring(0, 1023));
                    } else if (i == num - 1) { //最后一个
                        allSendMap.put("remark" + i, s.substring(1023 * i));
                    } else {
                        allSendMap.put("remark" + i, s.substring(1023 * i, 1023 * (i + 1)));
                    }
                }
            }
        }
    }

    /**
     * Variant without a listener; results are only logged.
     */
    public void  startUpload(DeviceEntity deviceEntity){
        startUpload(deviceEntity,null );
    }

    public void startUpload(DeviceEntity deviceEntity, UploadListener uploadListener) {
         // Offline mode skips the cloud and reports success at once.
         if (GlobalBean.offLineMode){
              if (uploadListener != null) {
                  uploadListener.onSuccess();
              }
            return;
         }
        if (deviceEntity != null) {
            try {
                int did = deviceEntity.getDid();
                // The node id derived from did keys the cached cloud devices; a miss falls back to
                // fetching the home detail.
                if (NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(did)) != null) {
                    String cloudDevId = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(did)).devId;
                    System.out.println(TAG + "开始请求修改云上属性");
                    String s = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(deviceEntity);
                    retryCount = 3;
                    initSendData(s);
                    processAllRemarkEntry(cloudDevId, uploadListener);
                } else {
                    // Gives the home-detail fetch its own three retries; the HomeBean overload
                    // resets the count again before uploading.
                    retryCount = 3;
                    requestDeviceListInit(deviceEntity, uploadListener);
                }
            } catch (Exception e) {
                System.out.println(TAG + "更新属性异常：" + e.getMessage());
                if (uploadListener != null) {
                    uploadListener.onFail("", e.getMessage());
                }
            }
        } else {
            if (uploadListener != null) {
                uploadListener.onFail("", "DeviceEntityIsNull");
            }
        }
    }

    /**
     * Retries the home-detail fetch recursively while retryCount allows, then hands the fetched
     * HomeBean to the upload overload.
     */
    private void requestDeviceListInit(DeviceEntity deviceEntity, UploadListener uploadListener) {
        System.out.println(TAG + "init开始请求HomeList ");
          TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                System.out.println(TAG + "init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                startUpload(bean, deviceEntity, uploadListener);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                if (retryCount-- > 0){
                    requestDeviceListInit(deviceEntity, uploadListener);
                } else {
                    System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                    if (uploadListener != null) {
                        uploadListener.onFail(errorCode, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Same upload as the single-device version, but it resolves the cloud id by scanning the given
     * home's device list instead of the cache.
     */
    public void startUpload(HomeBean bean, DeviceEntity deviceEntity, UploadListener uploadListener) {
        if (GlobalBean.offLineMode){
            if (uploadListener != null) {
                uploadListener.onSuccess();
            }
            return;
        }
        if (deviceEntity != null) {
            //find device bean by Nodeid
            DeviceBean deviceBean = null;
            try {
                for (DeviceBean bean1 : bean.getDeviceList()) {
                    // Node ids are read as hexadecimal. A node id that isn't valid hex is skipped.
                    try {
                        // Matches did against the node id read in base 16, so node id "1a" matches
                        // did 26.
                        if (deviceEntity.getDid() == Integer.valueOf(bean1.getNodeId(), 16)) {
                            deviceBean = bean1;
                            break;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (deviceBean != null){
                    String cloudDevId = deviceBean.devId;
                    System.out.println(TAG + "开始请求修改云上属性");
                    String s = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(deviceEntity);
                    System.out.println(TAG + "修改的属性 values = " + s);
                    retryCount = 3;
                    initSendData(s);
                    processAllRemarkEntry(cloudDevId, uploadListener);
                } else {
                    // No matching device yields onFail with an empty code and message.
                    if (uploadListener != null){
                        uploadListener.onFail("","");
                    }
                }
            } catch (Exception e) {
                if (uploadListener != null) {
                    uploadListener.onFail("", e.getMessage());
                }
                System.out.println(TAG + "更新属性异常：" + e.getMessage());
            }
        } else {
            if (uploadListener != null) {
                uploadListener.onFail("", "DeviceEntityIsNull");
            }
        }
    }

    /**
     * Sends the list one device at a time with no completion listener; offline mode returns
     * without any callback.
     */
    public void startUploads(List<DeviceEntity> deviceEntitys){
        if (GlobalBean.offLineMode){
            return;
        }
        deviceAllEntitys = deviceEntitys;
        if (deviceAllEntitys != null && deviceAllEntitys.size() > 0){
            startUploads(deviceAllEntitys.remove(0));
        }
    }

    /**
     * Unlike startUpload, this sends the whole string as one unsplit remark and never retries;
     * success and error both advance to the next queued device.
     */
    private void startUploads(DeviceEntity deviceEntity) {
        if (GlobalBean.offLineMode){
            return;
        }
        // A null entry stops the chain, so nothing after it is sent.
        if (deviceEntity != null) {
            try {
                int did = deviceEntity.getDid();
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(did));
                if (deviceBean == null){
                     // Falls back to the cache keyed by the upper-cased MAC when the node id
                     // lookup misses.
                     deviceBean = NortazoManager.allDevice.get(deviceEntity.getMac().toUpperCase());
                }
                if (deviceBean != null) {
                    String cloudDevId =  deviceBean.devId;
                    System.out.println(TAG + "开始请求修改云上属性");
                    String values = NortazoBeanTuyaBuilderWithoutClearData.builderDevice(deviceEntity);
                    System.out.println(TAG + "修改的属性 values = " + values);
                    Map<String, Object> postData = new LinkedHashMap<>();
                    postData.put("bizType", 0);
                    postData.put("devId", cloudDevId);
                    postData.put("code", "remark");//key
                    postData.put("value", values);//value
                    TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty,
                            GlobalBean.VerSaveProperty, postData, String.class, new ITuyaDataCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    System.out.println(TAG + "修改属性成功 result = " + result +  ",属性值:" + values);
                                    if (deviceAllEntitys != null && deviceAllEntitys.size() > 0){
                                        //上传成功，继续上传其他设备属性
                                        DeviceEntity deviceEntity1 = deviceAllEntitys.remove(0);
                                        startUploads(deviceEntity1);
                                    }
                                }

                                @Override
                                public void onError(String errorCode, String errorMessage) {
                                    System.out.println(TAG + "修改属性失败 errorCode = " + errorMessage + "重试次数: " + retryCount);
                                    if (deviceAllEntitys != null && deviceAllEntitys.size() > 0){
                                        //skip the failed device & continue with the next one
                                        DeviceEntity deviceEntity1 = deviceAllEntitys.remove(0);
                                        startUploads(deviceEntity1);
                                    }
                                }
                            });
            } else {
                    // A device with no cloud match is skipped and the next one is started right
                    // away.
                    if (deviceAllEntitys != null && deviceAllEntitys.size() > 0){
                        startUploads(deviceAllEntitys.remove(0));
                    }
                }
            } catch (Exception e) {
                // An exception here ends the chain, since the next device is started only from the
                // callbacks or the no-match branch.
                System.out.println(TAG + "更新属性异常：" + e.getMessage());
            }
        }
    }
}
