/*
 * Pushes a local group's serialized properties to the cloud as the group's "remark" property
 * through the Tuya request API. The first startUpload looks the cloud group up in
 * NortazoManager.allGroups. On a miss it fetches the home detail and passes the result to the
 * HomeBean overload, which searches that home's group list instead. Both overloads and the
 * home-detail request draw on the one retryCount field, which every error decrements. Offline mode
 * reports success without any request, and a null entity reports failure with the message
 * "DeviceEntityIsNull".
 */
package com.galnorex.mesh.managers.manager;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupPropertyUploadManager {
    /**
     * Prefix for every console log line of this class.
     */
    private final String TAG = getClass().getSimpleName() + ": ";
    /**
     * Retry budget shared by every retry path of this instance. Only an allGroups miss resets it
     * to 3, so errors in earlier uploads leave fewer retries for later ones on the same instance.
     */
    int retryCount = 3;

    public void startUpload(GroupEntity groupEntity, UploadListener listener) {
        // Offline mode counts as success, so callers can run the same flow without a network.
        if (GlobalBean.offLineMode) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        if (groupEntity == null) {
            if (listener != null) {
                listener.onFail("", "DeviceEntityIsNull");
            }
            return;
        }
        try {
            // The gid is both the key source for allGroups here and the value compared against hex
            // local ids in the HomeBean overload.
            int groupNodeId = groupEntity.getGid();
            // Looks the cloud group up in NortazoManager.allGroups by the key
            // LUtils.getNodeIdWithDeviceId builds from the gid; a miss falls back to fetching the
            // home detail.
            GroupBean groupBean = NortazoManager.allGroups.get(LUtils.getNodeIdWithDeviceId(groupNodeId));
            if (groupBean != null) {
                System.out.println(TAG + "开始请求修改云上属性");
                String property = NortazoBeanTuyaBuilderWithoutClearData.builderGroup(groupEntity);
                // A LinkedHashMap keeps the four request parameters in insertion order.
                HashMap<String, Object> hashMap = new LinkedHashMap<>();
                hashMap.put("bizType", "1");
                // devId carries the cloud group id, not the local gid.
                hashMap.put("devId", String.valueOf(groupBean.getId()));
                hashMap.put("code", "remark");
                hashMap.put("value", property);
                // The API name and version come from GlobalBean, and the response is read as a
                // plain String.
                TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, hashMap, String.class, new ITuyaDataCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println(TAG + "修改属性成功 result = " + result);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        System.out.println(TAG + "修改属性失败 errorCode = " + errorMessage + "重试次数: " + retryCount);
                        // Post-decrement: starting from 3, errors retry at counts 3, 2 and 1, and
                        // the fourth consecutive error reaches onFail.
                        if (retryCount-- > 0) {
                            startUpload(groupEntity, listener);
                        } else {
                            if (listener != null) {
                                listener.onFail(errorCode, errorMessage);
                            }
                        }
                    }
                });
            } else {
                // The counter is reset before the home-detail fetch, so the fetch and the upload
                // that follows it share a fresh budget of three retries.
                retryCount = 3;
                requestDeviceListInit(groupEntity, listener);
            }
        } catch (Exception e) {
            System.out.println(TAG + "更新属性异常：" + e.getMessage());
            if (listener != null) {
                listener.onFail("", e.getMessage());
            }
        }
    }

    /**
     * 请求家庭详情后重新上传属性
     */
    private void requestDeviceListInit(GroupEntity d, UploadListener listener) {
        System.out.println(TAG + "init开始请求HomeList ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(final HomeBean bean) {
                System.out.println(TAG + "init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                // Continues with the fetched home's group list instead of NortazoManager.allGroups.
                startUpload(bean, d, listener);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Home-detail errors draw on the same counter, so retries spent here reduce the
                // ones left for the upload.
                if (retryCount-- > 0) {
                    requestDeviceListInit(d, listener);
                } else {
                    System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                    if (listener != null) {
                        listener.onFail(errorCode, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Same upload, but finds the cloud group by parsing each group's local id in the given home as
     * hex and comparing it with the entity's gid.
     */
    public void startUpload(HomeBean homeBean, GroupEntity groupEntity, UploadListener listener) {
        if (GlobalBean.offLineMode) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        if (groupEntity == null) {
            if (listener != null) {
                listener.onFail("", "DeviceEntityIsNull");
            }
            return;
        }
        try {
            GroupBean groupBean = null;
            List<GroupBean> groupBeanList = homeBean.getGroupList();
            for (int i = 0; i < groupBeanList.size(); i++) {
                GroupBean gB = groupBeanList.get(i);
                // Example: local id "C001" parses to 49153 and matches gid 49153. A local id that
                // is null or not hex throws, which the catch below turns into onFail.
                if (groupEntity.getGid() == Integer.valueOf(gB.getLocalId(), 16)) {
                    groupBean = gB;
                    break;
                }
            }
            if (groupBean != null) {
                System.out.println(TAG + "开始请求修改云上属性");
                String property = NortazoBeanTuyaBuilderWithoutClearData.builderGroup(groupEntity);
                HashMap<String, Object> hashMap = new LinkedHashMap<>();
                hashMap.put("bizType", "1");
                hashMap.put("devId", String.valueOf(groupBean.getId()));
                hashMap.put("code", "remark");
                hashMap.put("value", property);
                TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, hashMap, String.class, new ITuyaDataCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println(TAG + "修改属性成功 result = " + result);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        System.out.println(TAG + "修改属性失败 errorCode = " + errorMessage + "重试次数: " + retryCount);
                        // Retries stay on this overload and search this home's group list again,
                        // so the shared counter is not reset by an allGroups miss.
                        if (retryCount-- > 0) {
                            startUpload(homeBean, groupEntity, listener);
                        } else {
                            if (listener != null) {
                                listener.onFail(errorCode, errorMessage);
                            }
                        }
                    }
                });
            } else {
                // No matching group fails at once with empty code and message, without retrying.
                if (listener != null) {
                    listener.onFail("", "");
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail("", e.getMessage());
            }
            System.out.println(TAG + "更新属性异常：" + e.getMessage());
        }
    }
}
