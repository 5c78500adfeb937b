/*
 * Removes a room's devices from the cloud group that matches the room. One startRemove fetches the
 * home detail itself, while the other takes a HomeBean the caller already has. Both fill the
 * inherited roomEntity, deviceEntities and listener and then call compareCloud, which finds the
 * group and queues the matching cloud devices. processAllRemoveEntry then removes them one at a
 * time, and the result goes through the inherited onSuccess or onFail. If no group matches,
 * nothing is removed and success is reported.
 */
package com.galnorex.mesh.managers.remove.room;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 将Room下的设备从对应的云端分组中移除
 */
public class RoomRemoveDeviceBeanManager extends BaseManager {

    private final String TAG = getClass().getSimpleName() + " ";
    private GroupBean groupBean;
    /**
     * Queue of matched cloud devices; processAllRemoveEntry takes from its front until it is
     * empty.
     */
    private List<DeviceBean> needDelDeviceBean = new ArrayList<>();

    public RoomRemoveDeviceBeanManager(Activity activity) {
        super(activity);
    }

    /**
     * Replaces the contents of the inherited deviceEntities, so reusing an instance does not
     * carry over the earlier devices.
     */
    public void startRemove(RoomEntity roomEntity, List<DeviceEntity> deviceEntities, UploadListener listener) {
        this.roomEntity = roomEntity;
        this.deviceEntities.clear();
        this.deviceEntities.addAll(deviceEntities);
        this.listener = listener;
        requestDeviceListInit();
    }

    /**
     * Skips the network fetch and matches against the given HomeBean directly.
     */
    public void startRemove(HomeBean bean, RoomEntity roomEntity, List<DeviceEntity> deviceEntities, UploadListener listener) {
        this.roomEntity = roomEntity;
        this.deviceEntities.clear();
        this.deviceEntities.addAll(deviceEntities);
        this.listener = listener;
        compareCloud(bean);
    }

    private void requestDeviceListInit() {
        System.out.println(TAG + "init开始请求HomeList ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                System.out.println(TAG + "init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMessage);
                // A single failed fetch is reported with the SDK's code and message, with no
                // retry.
                onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * Matches cloud records by parsing hex ids. A device whose node id cannot be parsed is skipped;
     * any other parse error is reported as a failure with an empty code and message.
     */
    private void compareCloud(HomeBean bean) {
        needDelDeviceBean.clear();
        try {
            //根据映射关系找到GroupBean
            List<GroupBean> groupList = bean.getGroupList();
            this.groupBean = null;
            for (GroupBean groupBean1 : groupList) {
                // The first matching group wins. groupBean is cleared beforehand.
                if (Integer.valueOf(groupBean1.getLocalId(), 16) == roomEntity.getRid()) {
                    this.groupBean = groupBean1;
                    break;
                }
            }
            //根据DeviceList
            for (DeviceEntity localDevice : deviceEntities) {
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    try {
                        // A cloud device is added once for each local entry it matches, so the
                        // queue can hold the same device more than once.
                        if (localDevice.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16)) {
                            needDelDeviceBean.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            // Called inside the try, so an exception thrown while starting the first removal is
            // also reported as onFail with empty strings.
            removeDeviceBean();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", "");
        }
    }

    private void removeDeviceBean() {
        if (groupBean != null) {
            processAllRemoveEntry();
        } else {
            onSuccess();
        }
    }

    /**
     * Removals run strictly one after another: each success pops the next. The first error calls
     * onFail and leaves the rest of the queue untouched, with no retry.
     */
    private void processAllRemoveEntry() {
        if (needDelDeviceBean.size() > 0) {
            DeviceBean remove = needDelDeviceBean.remove(0);
            ITuyaGroup mGroup = TuyaHomeSdk.newGroupInstance(groupBean.getId());
            mGroup.removeDevice(remove.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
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
