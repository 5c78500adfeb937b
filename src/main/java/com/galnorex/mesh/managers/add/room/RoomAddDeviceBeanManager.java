/*
 * Adds a set of local devices to a room's cloud group, given either a home bean or a fresh fetch
 * of the home detail. The room is matched to a group by its localId parsed as hex, and each device
 * to the cloud beans whose nodeId, parsed as hex, equals its did. The matching beans are added to
 * the group one after another. The first error ends the run through onFail, and an empty queue
 * ends it through onSuccess.
 */
package com.galnorex.mesh.managers.add.room;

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
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 向云端房间分组添加设备
 */
public class RoomAddDeviceBeanManager extends BaseManager {
    private final String TAG;
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();
    private GroupBean groupBean;

    public RoomAddDeviceBeanManager(Activity activity) {
        super(activity);
        TAG = getClass().getSimpleName() + " ";
    }

    /**
     * Fetches the home detail for NortazoManager.homeID before comparing. The device list is
     * cleared first, so each call works only on the devices passed in.
     */
    public void startAdd(RoomEntity roomEntity, List<DeviceEntity> deviceEntities, UploadListener uploadListener) {
        this.roomEntity = roomEntity;
        this.deviceEntities.clear();
        this.deviceEntities.addAll(deviceEntities);
        this.listener = uploadListener;
        requestDeviceListInit();
    }

    /**
     * Skips the fetch and uses the given home bean. A null bean throws inside compareCloud, which
     * is caught there and reported as onFail.
     */
    public void startAdd(HomeBean homeBean, RoomEntity roomEntity, List<DeviceEntity> deviceEntities, UploadListener uploadListener) {
        this.roomEntity = roomEntity;
        this.deviceEntities.clear();
        this.deviceEntities.addAll(deviceEntities);
        this.listener = uploadListener;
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
        needAddDeviceBean.clear();
        // Cleared so that a group found on an earlier run cannot be used when this home has no
        // matching group.
        this.groupBean = null;
        try {
            //获取云端建立的分组group
            for (GroupBean groupBean : homeBean.getGroupList()) {
                int groupRoomID = Integer.valueOf(groupBean.getLocalId(), 16);
                if (groupRoomID == roomEntity.getRid()) {
                    this.groupBean = groupBean;
                    break;
                }
            }
            //获取需要添加到group的个体beanList
            for (DeviceEntity deviceEntity : deviceEntities) {
                for (DeviceBean deviceBean : homeBean.getDeviceList()) {
                    try {
                        if (deviceEntity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16).intValue()) {
                            // A device with no matching cloud bean adds nothing. If no device
                            // matches, the queue is empty and the run reports success.
                            needAddDeviceBean.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            addDeviceBean();
        } catch (Exception ex) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + ex.getMessage());
            onFail("", "");
        }
    }

    private void addDeviceBean() {
        // A room without a cloud group fails with empty codes, and no group is created here.
        if (groupBean != null) {
            processAllAddEntry();
        } else {
            onFail("", "");
        }
    }

    private void processAllAddEntry() {
        if (needAddDeviceBean.size() > 0) {
            DeviceBean deviceBean = needAddDeviceBean.remove(0);
            // Unlike the gateway manager, this uses the plain group instance.
            TuyaHomeSdk.newGroupInstance(groupBean.getId()).addDevice(deviceBean.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // One failure stops the run. Beans still in the queue are not tried, and they
                    // are cleared on the next compareCloud.
                    onFail(code, error);
                }

                @Override
                public void onSuccess() {
                    processAllAddEntry();
                }
            });
        } else {
            onSuccess();
        }
    }
}
