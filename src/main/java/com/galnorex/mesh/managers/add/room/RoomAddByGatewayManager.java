/*
 * Adds local devices to a room's cloud group through the gateway and keeps count of which devices
 * succeed and which fail. startAdd fetches the home detail and matches the room to a group by its
 * hex localId and the devices to cloud beans by their hex nodeId. If the room has no group yet,
 * one is uploaded first and the home is fetched again. Matched beans are added one at a time, with
 * retries. Each success is then saved locally and its properties are uploaded, and the success and
 * fail lists go to the listener at the end. forceAdd later retries the failList one device at a
 * time through RoomAddDeviceBeanManager, using the home bean cached by startAdd.
 */
package com.galnorex.mesh.managers.add.room;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.interfaces.OperationSuccessFailListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.RoomUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过网关向房间添加设备
 */
public class RoomAddByGatewayManager extends BaseManager {
    private final String TAG;
    /**
     * failList and successList are what the listener receives. forceFailList holds the devices
     * that failed again during a forceAdd pass.
     */
    private List<DeviceEntity> failList = new ArrayList<>();
    private List<DeviceEntity> successList = new ArrayList<>();
    private List<DeviceEntity> forceFailList = new ArrayList<>();
    /**
     * Reset to 3 before each device, and counted down by both the gateway add and the forced add.
     */
    private int retryCount = 3;
    /**
     * Once forceAdd sets this, processDeviceProperty sends every later result to the forced path.
     * A forced success is not added to successList.
     */
    private boolean isForce = false;
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();
    private OperationSuccessFailListener operationSuccessFailListener;
    private UploadListener uploadListener;
    private GroupBean groupBean;
    /**
     * Set only when a home detail fetch succeeds, and reused by property uploads and by
     * forceSingle.
     */
    private HomeBean mHomeBean;

    public RoomAddByGatewayManager(Activity activity) {
        super(activity);
        TAG = getClass().getSimpleName();
    }

    /**
     * The devices are appended to the inherited list, not replaced, so a second startAdd on the
     * same instance keeps the earlier devices as well.
     */
    public void startAdd(RoomEntity roomEntity, List<DeviceEntity> deviceEntities, OperationSuccessFailListener operationSuccessFailListener) {
        this.roomEntity = roomEntity;
        this.deviceEntities.addAll(deviceEntities);
        this.operationSuccessFailListener = operationSuccessFailListener;
        requestDeviceListInit();
    }

    /**
     * Needs an earlier startAdd whose home fetch succeeded, because forceSingle and the property
     * upload use mHomeBean.
     */
    public void forceAdd(UploadListener uploadListener) {
        isForce = true;
        this.uploadListener = uploadListener;
        forceAddAllEntry();
    }

    /**
     * Takes the failed devices one at a time from the head of failList until it is empty.
     */
    private void forceAddAllEntry() {
        if (failList.size() > 0) {
            DeviceEntity deviceEntity = failList.remove(0);
            retryCount = 3;
            forceSingle(deviceEntity);
        } else {
            // Forced failures go back into failList, so another forceAdd can retry them. Only then
            // is the upload listener told of the failure, with empty codes.
            if (forceFailList.size() > 0) {
                failList.addAll(forceFailList);
                forceFailList.clear();
                if (uploadListener != null) {
                    uploadListener.onFail("", "");
                }
            } else if (uploadListener != null) {
                uploadListener.onSuccess();
            }
        }
    }

    /**
     * Sends a one-device list through RoomAddDeviceBeanManager. On success the device gets the
     * same local save and property upload as a gateway add.
     */
    private void forceSingle(DeviceEntity deviceEntity) {
        List<DeviceEntity> singleEntityList = new ArrayList<>();
        singleEntityList.add(deviceEntity);
        new RoomAddDeviceBeanManager(null).startAdd(mHomeBean, roomEntity, singleEntityList, new UploadListener() {
            @Override
            public void onSuccess() {
                processLocal(deviceEntity);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // The post-decrement makes 3 give four attempts in all: the checks see 3, 2 and 1
                // and retry, then 0 ends the loop, leaving the count at -1.
                if (retryCount-- > 0) {
                    forceSingle(deviceEntity);
                } else {
                    forceFailList.add(deviceEntity);
                    forceAddAllEntry();
                }
            }
        });
    }

    private void requestDeviceListInit() {
        System.out.println(TAG + "init开始请求HomeList ");
        // Also called again after a cloud group is created, so compareCloud sees the refreshed
        // group list.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean=bean;
                System.out.println(TAG + "init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                // A failed fetch counts every requested device as failed.
                failList.addAll(deviceEntities);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * The group and device ids are compared as hex strings parsed to ints. For example, a localId
     * "1A" gives 26 and matches a room whose rid is 26.
     */
    private void compareCloud(HomeBean homeBean) {
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> deviceBeanList = new ArrayList<>();
            //获取云端建立的分组group
            for (GroupBean groupBean : homeBean.getGroupList()) {
                int groupRoomID = Integer.valueOf(groupBean.getLocalId(), 16);
                if (groupRoomID == roomEntity.getRid()) {
                    this.groupBean = groupBean;
                    break;
                }
            }
            //获取需要添加到group的个体beanList
            List<DeviceEntity> unmatched = new ArrayList<>();
            for (DeviceEntity deviceEntity : deviceEntities) {
                boolean matched = false;
                for (DeviceBean deviceBean : homeBean.getDeviceList()) {
                    try {
                        // One local device can match more than one cloud bean if their nodeIds
                        // parse to the same value. A bean whose nodeId cannot be parsed is skipped
                        // without failing the whole comparison.
                        if (deviceEntity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16).intValue()) {
                            deviceBeanList.add(deviceBean);
                            matched = true;
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
                if (!matched) {
                    unmatched.add(deviceEntity);
                }
            }
            needAddDeviceBean.addAll(deviceBeanList);
            // Unmatched devices are recorded only once the group is known. When there is no group
            // yet, createCloudGroup leads back here, and they are recorded on that pass instead of
            // being counted twice.
            if (this.groupBean != null) {
                failList.addAll(unmatched);
            }
            addDeviceBean();
        } catch (Exception ex) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + ex.getMessage());
            failList.addAll(deviceEntities);
            onLocalFail("", ex.getMessage());
        }
    }

    private void addDeviceBean() {
        if (groupBean != null) {
            Log.e(TAG, "addDeviceBean: 云端有了，直接添加");
            processAllAddEntry();
        } else {
            Log.e(TAG, "addDeviceBean: 云端没有，先添加");
            createCloudGroup();
        }
    }

    /**
     * After the room group is uploaded, the room is saved locally and the home detail is fetched
     * again, which runs compareCloud once more.
     */
    private void createCloudGroup() {
        new RoomUploadManager(null).startUpload(roomEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 创建云端Group成功");
                addDispose(RoomRepository.getInstance().createOrUpdate(roomEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(roomEntity -> {
                            requestDeviceListInit();
                        }));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                Log.e(TAG, "onFail: 创建云端Group失败 = " + errorMsg);
                failList.addAll(deviceEntities);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * Takes the matched beans one at a time. Each callback starts the next bean, so the adds never
     * overlap, and an empty queue ends the run.
     */
    private void processAllAddEntry() {
        if (needAddDeviceBean.size() > 0) {
            DeviceBean deviceBean = needAddDeviceBean.remove(0);
            retryCount = 3;
            processAddSingle(deviceBean);
        } else {
            onLocalSuccess();
        }
    }

    private void processAddSingle(DeviceBean deviceBean) {
        // A bean that maps back to no requested entity is skipped without being counted as a
        // success or a failure.
        DeviceEntity deviceEntity = LUtils.getEntityByDeviceBean(deviceEntities, deviceBean);
        if (deviceEntity != null) {
            Log.e(TAG, "processAddSingle: 要添加的设备不为空");
            // Uses the sig mesh group instance for the group found in compareCloud. A device that
            // fails every retry goes to failList and the queue moves on.
            TuyaHomeSdk.newSigMeshGroupInstance(groupBean.getId()).addDevice(deviceBean.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 通过网关添加单一设备出错，retry = " + retryCount + " error = " + error);
                    if (retryCount-- > 0) {
                        processAddSingle(deviceBean);
                    } else {
                        failList.add(deviceEntity);
                        processAllAddEntry();
                    }
                }

                @Override
                public void onSuccess() {
                    processLocal(deviceEntity);
                }
            });
        } else {
            Log.e(TAG, "processAddSingle: 要添加的设备为空！！");
            processAllAddEntry();
        }
    }

    private void processLocal(DeviceEntity deviceEntity) {
        // The device entity is updated by LUtils with the room rid and saved. The entity returned
        // from the save is used for the property upload.
        DeviceEntity entity = LUtils.processAddLocalRoomIndex(roomEntity.getRid(), deviceEntity);
        addDispose(DeviceRepository.getInstance().createOrUpdate(entity)
                .subscribeOn(Schedulers.io())
                .subscribe(device -> {
                    processDeviceProperty(device);
                }));
    }

    private void processDeviceProperty(DeviceEntity deviceEntity) {
        new PropertyUploadManager().startUpload(mHomeBean, deviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                // The same property step serves both modes, so isForce decides which queue
                // continues: the forced queue or the gateway queue.
                if (isForce) {
                    forceAddAllEntry();
                } else {
                    successList.add(deviceEntity);
                    processAllAddEntry();
                }

            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                if (isForce) {
                    forceFailList.add(deviceEntity);
                    forceAddAllEntry();
                } else {
                    failList.add(deviceEntity);
                    processAllAddEntry();
                }
            }
        });
    }


    private void onLocalFail(String errorCode, String errorMsg) {
        if (operationSuccessFailListener != null) {
            operationSuccessFailListener.onFail(successList, failList, errorCode, errorMsg);
        }
    }

    /**
     * The run counts as a full success only if no device failed. Otherwise the listener gets
     * onFail with both lists and empty codes.
     */
    private void onLocalSuccess() {
        if (failList.size() > 0) {
            onLocalFail("", "");
        } else {
            if (operationSuccessFailListener != null) {
                operationSuccessFailListener.onSuccess();
            }
        }
    }

}
