/*
 * Pushes the local display order of devices, groups and rooms to the cloud home. The startSort
 * variants fill the inherited deviceEntities, groupEntities and roomEntities lists, either from
 * the caller or from the repositories read in turn on an io thread, then fetch the home detail.
 * When that fetch succeeds it stores the result in NortazoManager.homeBean and runs sort. sort
 * matches local records to cloud beans by hexadecimal id, builds one list of groups followed by
 * devices, and submits it with sortDevInHome, retrying on error. The outcome reaches the listener
 * through the BaseManager onSuccess and onFail calls.
 */
package com.galnorex.mesh.managers.sort;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.interior.enums.BizParentTypeEnum;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeviceSortManager extends BaseManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * One counter serves every retry of this instance and is never reset: 3, 2 and 1 pass the
     * post-decrement check, so there is one first attempt plus at most three retries.
     */
    private int retryCount = 3;

    public DeviceSortManager(Activity context) {
        super(context);
    }

    /**
     * Only the given devices are added. Group and room lists keep whatever this instance already
     * holds, and offline mode is not checked here.
     */
    public void startSort(List<DeviceEntity> entities) {
        this.deviceEntities.addAll(entities);
        requestHomeAllDeviceList();
    }

    /**
     * In offline mode this returns with no callback. The listener is not set here, so results go
     * to whatever listener the instance already has.
     */
    public void startSort() {
        if (GlobalBean.offLineMode) return;
        addDispose(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                .flatMap(deviceEntities1 -> {
                    // addAll appends, so entries build up across repeated calls on the same
                    // instance.
                    deviceEntities.addAll(deviceEntities1);
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(groupEntities1 -> {
                    groupEntities.addAll(groupEntities1);
                    return RoomRepository.getInstance().getAll();
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(roomEntities1 -> {
                    roomEntities.addAll(roomEntities1);
                    requestHomeAllDeviceList();
                }));
    }

    public void startSort(UploadListener listener) {
        this.listener = listener;
        // Offline mode reports success at once, without reading the database or the cloud.
        if (GlobalBean.offLineMode) {
            super.onSuccess();
            return;
        }
        addDispose(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                .flatMap(deviceEntities1 -> {
                    deviceEntities.addAll(deviceEntities1);
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(groupEntities1 -> {
                    for (GroupEntity entities : groupEntities1) {
                        Log.e(TAG + "分组名字 = ", entities.getName());
                    }
                    groupEntities.addAll(groupEntities1);
                    return RoomRepository.getInstance().getAll();
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(roomEntities1 -> {
                    for (RoomEntity entities : roomEntities1) {
                        Log.e(TAG + "房间名字 = ", entities.getName());
                    }
                    roomEntities.addAll(roomEntities1);
                    requestHomeAllDeviceList();
                }));
    }

    private void requestHomeAllDeviceList() {
        Log.e(TAG, "开始请求HomeList ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // The home is stored in NortazoManager.homeBean because sort reads it from there.
                NortazoManager.homeBean = bean;
                Log.e(TAG, "开始请求HomeList 成功 = " + bean.getDeviceList().size());
                sort();
            }

            @Override
            public void onError(String s, String s1) {
                Log.e(TAG, "开始请求HomeList 失败 = " + s1);
                // The qualified super is needed because a plain super inside the anonymous
                // callback would refer to the callback's own superclass.
                DeviceSortManager.super.onFail(s, s1);
            }
        });

    }

    private void sort() {
        try {
            // With no cloud device list there is nothing to match, so success is reported without
            // a request.
            if (NortazoManager.homeBean == null || NortazoManager.homeBean.getDeviceList() == null) {
                super.onSuccess();
                return;
            }
            List<DeviceBean> sortDeviceBean = new ArrayList<>();
            List<DeviceEntity> sortDeviceEntity = new ArrayList<>();
            List<DeviceEntity> specialDeviceEntity = new ArrayList<>();
            // Devices for which DeviceBlackList.isApplianceList is true are set aside and matched
            // in a second pass. This places regular devices before them in the order.
            for (DeviceEntity entity : deviceEntities) {
                if (DeviceBlackList.isApplianceList(entity.getHardwareName())) {
                    specialDeviceEntity.add(entity);
                } else {
                    sortDeviceEntity.add(entity);
                }
            }
            // nodeId is read as hexadecimal, so "1A" matches did 26. There is no break here, so
            // every cloud bean with that node id is added.
            for (DeviceEntity entity : sortDeviceEntity) {
                for (DeviceBean deviceBean : NortazoManager.homeBean.getDeviceList()) {
                    try {
                        if (entity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16)) {
                            sortDeviceBean.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        // A nodeId that cannot be parsed skips only that bean.
                        Log.e(TAG, "sort: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            for (DeviceEntity entity : specialDeviceEntity) {
                Log.e(TAG, "sort: entity 名字 = " + entity.getName() + " id = " + entity.getDid());
                for (DeviceBean deviceBean : NortazoManager.homeBean.getDeviceList()) {
                    try {
                        // && binds tighter than ||. A bean matches either on node id, or when the
                        // entity is a GATEWAY and the bean's productId equals the literal. The
                        // break keeps it to one bean per entity.
                        if (entity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16) ||
                                ProductType.GATEWAY == ProductType.getByName(entity.getHardwareName()) &&
                                        deviceBean.getProductId().equals("awpf6wip")) {
                            Log.e(TAG, "sort: device 名字 = " + entity.getName() + " id = " + entity.getDid());
                            sortDeviceBean.add(deviceBean);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "sort: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }

            List<GroupBean> sortGroupBean = new ArrayList<>();
            for (GroupEntity groupEntity : groupEntities) {
                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    // Here an unparsable localId is not caught per item. It reaches the outer
                    // catch and fails the whole sort.
                    if (groupEntity.getGid() == Integer.valueOf(groupBean.getLocalId(), 16)) {
                        sortGroupBean.add(groupBean);
                        Log.e(TAG, "sort: groupEntity 名字 = " + groupEntity.getName() + " id = " + groupEntity.getGid());
                        break;
                    }
                }
            }
            for (RoomEntity roomEntity : roomEntities) {
                // Rooms are matched against the same cloud group list by rid and are appended
                // after the groups.
                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    if (roomEntity.getRid() == Integer.valueOf(groupBean.getLocalId(), 16)) {
                        sortGroupBean.add(groupBean);
                        Log.e(TAG, "sort: roomEntity 名字 = " + roomEntity.getName() + " id = " + roomEntity.getRid());
                        break;
                    }
                }
            }

            // The final order is every matched group and room first, then every device. Groups use
            // their numeric id as a string, devices their devId.
            List<DeviceAndGroupInHomeBean> deviceAndGroupInHomeBeans = new ArrayList<>();
            for (GroupBean sortGroup : sortGroupBean) {
                DeviceAndGroupInHomeBean deviceAndGroupInHomeBean = new DeviceAndGroupInHomeBean();
                deviceAndGroupInHomeBean.setBizId(sortGroup.getId() + "");
                deviceAndGroupInHomeBean.setBizType(BizParentTypeEnum.GROUP.getType());
                deviceAndGroupInHomeBeans.add(deviceAndGroupInHomeBean);
            }
            for (DeviceBean sortDevice : sortDeviceBean) {
                DeviceAndGroupInHomeBean deviceAndGroupInHomeBean = new DeviceAndGroupInHomeBean();
                deviceAndGroupInHomeBean.setBizId(sortDevice.getDevId());
                deviceAndGroupInHomeBean.setBizType(BizParentTypeEnum.DEVICE.getType());
                deviceAndGroupInHomeBeans.add(deviceAndGroupInHomeBean);
            }
            // Zero or one entry has no order to set, so success is reported without calling the
            // cloud.
            if (deviceAndGroupInHomeBeans.size() > 1) {
                TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).sortDevInHome(NortazoManager.homeID + "", deviceAndGroupInHomeBeans, new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Log.e(TAG, "排序失败, error == " + errorMessage);
                        // A retry rebuilds the whole list from the same stored homeBean.
                        if (retryCount-- > 0) {
                            sort();
                        } else {
                            DeviceSortManager.super.onFail(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "排序成功");
                        DeviceSortManager.super.onSuccess();
                    }
                });
            } else {
                super.onSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "sort 异常: " + e.getMessage());
            super.onFail("", e.getMessage());
        }
    }

}
