/*
 * Removes a set of local devices from their matching group in the cloud home. Each entry point
 * stores the group, devices and listener in inherited fields. In offline mode it reports success
 * at once; otherwise it compares the devices against a HomeBean, fetched with getHomeDetail when
 * the caller doesn't supply one. The comparison finds the cloud group whose hex localId equals the
 * local gid and queues every cloud device whose hex node id equals a local did. The queue is then
 * drained one removeDevice call at a time; the first error ends in onFail, and an empty queue or
 * missing group ends in onSuccess.
 */
package com.galnorex.mesh.managers.remove.group;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * = Description
 * 从云端组中移除对应的设备
 */
public class GroupRemoveDeviceBeanManager extends BaseManager {

    private final String TAG = getClass().getSimpleName() + " ";
    /**
     * Set in compareCloud; stays null when no cloud group carries the local gid, which makes the
     * run succeed with nothing removed.
     */
    private GroupBean groupBean;
    /**
     * Devices still to remove; processAllRemoveEntry consumes it from the front.
     */
    private List<DeviceBean> needDelDeviceBean = new ArrayList<>();

    public GroupRemoveDeviceBeanManager(Activity activity) {
        super(activity);
    }

    public void startRemove(GroupEntity groupEntity, List<DeviceEntity> deviceEntities, UploadListener listener) {
        this.groupEntity = groupEntity;
        // Devices are appended to the inherited list, not put in place of it.
        this.deviceEntities.addAll(deviceEntities);
        this.listener = listener;

        // In offline mode no cloud work is done and the listener gets success straight away.
        if (GlobalBean.offLineMode) {
            onSuccess();
        } else {
            requestDeviceListInit();
        }
    }

    public void startRemove(HomeBean homeBean, GroupEntity groupEntity, List<DeviceEntity> deviceEntities, UploadListener listener) {
        this.groupEntity = groupEntity;
        this.deviceEntities.addAll(deviceEntities);
        this.listener = listener;

        if (GlobalBean.offLineMode) {
            onSuccess();
        } else {
            // The caller's HomeBean is used as is, skipping the getHomeDetail request made by the
            // other overload.
            compareCloud(homeBean);
        }
    }

    /**
     * 初始化加载列表
     */
    private void requestDeviceListInit() {
        System.out.println(TAG + "init开始请求HomeList ");
        // Fetches the home for the global home id; a failed fetch goes straight to onFail with the
        // SDK's code and message.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                System.out.println(TAG + "init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });
    }

    private void compareCloud(HomeBean cloudHomeBean) {
        // Both results are reset so each comparison starts from an empty queue and no group.
        needDelDeviceBean.clear();
        groupBean = null;
        try {
            List<GroupBean> groups = cloudHomeBean.getGroupList();
            for (GroupBean gBean : groups) {
                // Local ids are hex text, e.g. "1A" gives 26 and matches a gid of 26; a non-hex id
                // throws and ends the whole comparison in the catch below.
                int groupId = Integer.valueOf(gBean.getLocalId(), 16);
                if (groupId == groupEntity.getGid()) {
                    groupBean = gBean;
                    break;
                }
            }

            for (DeviceEntity dBase : deviceEntities) {
                List<DeviceBean> deviceBeans = cloudHomeBean.getDeviceList();
                for (DeviceBean nodeId : deviceBeans) {
                    // Node ids are parsed as hex too, but a non-hex one is skipped. Every cloud
                    // device with a matching node id is queued, so duplicates are each removed.
                    int nodeId1;
                    try {
                        nodeId1 = Integer.valueOf(nodeId.getNodeId(), 16);
                    } catch (NumberFormatException ignored) {
                        continue;
                    }
                    if (dBase.getDid() == nodeId1) {
                        needDelDeviceBean.add(nodeId);
                    }
                }
            }

            removeDeviceBean();

        } catch (Exception e) {
            // Any exception here, such as a group localId that isn't hex, fails the run with empty
            // code and message.
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", "");
        }
    }

    private void removeDeviceBean() {
        if (null != groupBean) {
            processAllRemoveEntry();
        } else {
            onSuccess();
        }
    }

    private void processAllRemoveEntry() {
        if (needDelDeviceBean.size() > 0) {
            // Taking from the front and recursing from onSuccess keeps only one removeDevice
            // request outstanding at a time.
            DeviceBean needRemove = needDelDeviceBean.remove(0);
            TuyaHomeSdk.newGroupInstance(groupBean.getId()).removeDevice(needRemove.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // The first failed removal stops the chain, and devices still queued are not
                    // tried.
                    onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    processAllRemoveEntry();
                }
            });
        } else {
            onSuccess();
        }
    }
}
