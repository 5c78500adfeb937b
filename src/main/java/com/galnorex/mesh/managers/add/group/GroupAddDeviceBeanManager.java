/*
 * Adds local devices to an existing cloud group through the Tuya home SDK. Each startAdd stores
 * the group, devices and listener, and gets a HomeBean, either fetched for NortazoManager.homeID
 * or passed in by the caller. compareCloud then matches the local group and devices against that
 * HomeBean by hex id. The matched cloud devices are added to the group one at a time, each success
 * callback starting the next; the first error stops the chain and reports failure, and an empty
 * queue reports success.
 */
package com.galnorex.mesh.managers.add.group;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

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

public class GroupAddDeviceBeanManager extends BaseManager {

    private final String TAG = this.getClass().getSimpleName() + " ";

    private GroupBean groupBean;
    /**
     * Queue of matched cloud devices still to add; compareCloud fills it and processAllAddEntry
     * drains it from the front.
     */
    private List<DeviceBean> needAddDeviceBean;

    public GroupAddDeviceBeanManager(Activity activity) {
        super(activity);
        needAddDeviceBean = new ArrayList<>();
    }

    public void startAdd(GroupEntity groupEntity, List<DeviceEntity> deviceEntityList, UploadListener listener) {
        this.groupEntity = groupEntity;
        // Replaces rather than appends, so calling startAdd again on the same instance does not
        // re-add the earlier devices.
        this.deviceEntities.clear();
        this.deviceEntities.addAll(deviceEntityList);
        this.listener = listener;
        requestDeviceListInit();
    }

    /**
     * Skips the network fetch and uses a HomeBean the caller already holds, as
     * GroupAddDeviceLocalManager does for each device.
     */
    public void startAdd(HomeBean homeBean, GroupEntity groupEntity, List<DeviceEntity> deviceEntityList, UploadListener listener) {
        this.groupEntity = groupEntity;
        this.deviceEntities.clear();
        this.deviceEntities.addAll(deviceEntityList);
        this.listener = listener;
        compareCloud(homeBean);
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
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });
    }

    private void compareCloud(HomeBean homeBean) {
        // Clearing the queue and groupBean first keeps results from an earlier run on this
        // instance out of this one.
        needAddDeviceBean.clear();
        groupBean = null;
        try {
            //-------------------------------------- group ---------------------------------------//
            for (GroupBean group : homeBean.getGroupList()) {
                // Cloud ids are hex strings compared with integer ids, e.g. a local id of "1A"
                // parses to 26 and matches a gid of 26. A group id that won't parse throws to the
                // outer catch and fails the whole run.
                int gId = Integer.valueOf(group.getLocalId(), 16);
                if (gId == groupEntity.getGid()) {
                    groupBean = group;
                    break;
                }
            }
            //------------------------------------- device ----------------------------------//
            for (DeviceEntity deviceEntity : deviceEntities) {
                for (DeviceBean cloudBean : homeBean.getDeviceList()) {
                    try {
                        int cloudId = Integer.valueOf(cloudBean.getNodeId(), 16);
                        if (deviceEntity.getDid() == cloudId)
                            needAddDeviceBean.add(cloudBean);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + cloudBean.getNodeId());
                    }
                }
            }
            addDeviceBean();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", "");
        }
    }

    private void addDeviceBean() {
        // Without the cloud group there is nothing to add to, so the run fails with an empty code
        // and message.
        if (groupBean != null) {
            processAllAddEntry();
        } else {
            onFail("", "");
        }
    }

    private void processAllAddEntry() {
        if (needAddDeviceBean.size() > 0) {
            // Removing before the call shrinks the queue by one per step, so the recursion through
            // onSuccess ends once the queue is empty; with no matched devices this goes straight
            // to onSuccess.
            DeviceBean deviceBean = needAddDeviceBean.remove(0);
            TuyaHomeSdk.newGroupInstance(groupBean.getId()).addDevice(deviceBean.devId, new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    onFail(errorCode, errorMsg);
                }

                @Override
                public void onSuccess() {
                    processAllAddEntry();
                }
            });
        } else
            onSuccess();
    }
}
