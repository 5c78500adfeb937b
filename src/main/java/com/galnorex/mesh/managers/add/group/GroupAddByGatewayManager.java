/*
 * Adds local devices to a cloud sig-mesh group through the home's gateway, one device at a time,
 * and reports which devices succeeded and which failed. startAdd fetches the home detail, and
 * compareCloud matches the local group id and device ids against the hex ids held in the cloud. If
 * the group is missing, it is created and the fetch runs again. Each matched device is added with
 * up to three retries, then saved locally with its group index, and its properties are uploaded. A
 * later forceAdd call retries the devices still in failList through GroupAddDeviceBeanManager,
 * reusing the home and group from the first run.
 */
package com.galnorex.mesh.managers.add.group;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.interfaces.OperationSuccessFailListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.GroupUploadManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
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

public class GroupAddByGatewayManager extends BaseManager {

    private final String TAG = getClass().getSimpleName();

    public GroupAddByGatewayManager(Activity activity) {
        super(activity);
    }


    /**
     * Devices not added during the normal run; forceAdd takes them out and puts back the ones that
     * still fail.
     */
    private List<DeviceEntity> failList = new ArrayList<>();
    private List<DeviceEntity> successList = new ArrayList<>();
    /**
     * Devices that fail during forceAdd; they move back into failList when that pass ends.
     */
    private List<DeviceEntity> forceFailList = new ArrayList<>();

    private OperationSuccessFailListener operationSuccessFailListener;

    private HomeBean mHomeBean;

    /**
     * Shared by the normal and forced paths, which is workable because only one device is in
     * flight at a time. It is reset to 3 per device, and retryCount-- > 0 allows 3 retries, so 4
     * attempts in all.
     */
    private int retryCount = 3;

    /**
     * Chooses which queue processDeviceProperty continues with; once set by forceAdd, it stays
     * true.
     */
    private boolean isForce = false;

    private UploadListener uploadListener;

    /**
     * deviceEntities is inherited and appended to, and groupEntity is inherited too.
     */
    public void startAdd(GroupEntity groupEntity, List<DeviceEntity> resultBean, OperationSuccessFailListener operationSuccessFailListener) {

        this.groupEntity = groupEntity;

        this.deviceEntities.addAll(resultBean);

        this.operationSuccessFailListener = operationSuccessFailListener;

        requestDeviceListInit();
    }

    /**
     * Relies on mHomeBean, groupEntity and failList left behind by an earlier startAdd run.
     */
    public void forceAdd(UploadListener uploadListener) {
        this.isForce = true;
        this.uploadListener = uploadListener;

        forceAddAllEntry();
    }

    /**
     * failList is used up here: a device that still fails after its retries is put back in
     * failList at the end, and uploadListener.onFail is called instead of onSuccess.
     */
    private void forceAddAllEntry() {
        if (failList.size() > 0) {
            DeviceEntity deviceEntity = failList.remove(0);
            retryCount = 3;
            forceSingle(deviceEntity);
        } else {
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

    private void forceSingle(DeviceEntity deviceEntity) {
        List<DeviceEntity> objectArrayList = new ArrayList<>();

        objectArrayList.add(deviceEntity);

        // A list of one device lets each device be retried and reported on its own.
        new GroupAddDeviceBeanManager(null).startAdd(mHomeBean, groupEntity, objectArrayList, new UploadListener() {
            @Override
            public void onSuccess() {
                processLocal(deviceEntity);
            }

            @Override
            public void onFail(String code, String msg) {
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
        // Also called again after the cloud group has been created, so the comparison runs against
        // fresh cloud data.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                System.out.println(TAG + "init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                // 全部加入失败
                failList.addAll(deviceEntities);
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();

    private GroupBean groupBean;

    private void compareCloud(HomeBean bean) {
        // Cleared because compareCloud can run twice, before and after the group is created, and
        // the queue must not hold devices twice.
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> temp = new ArrayList<>();
            // 找到对应的分组
            for (GroupBean groupBean : bean.getGroupList()) {
                // Cloud local ids and node ids are hex strings, for example "1A" gives 26. A bad
                // group id fails every device; a cloud device with a bad node id is skipped.
                int whatId = Integer.valueOf(groupBean.getLocalId(), 16);
                if (whatId == groupEntity.getGid()) {
                    // The loop variable shadows the field, so this. is what stores the match. If
                    // no group matches, the field keeps its previous value.
                    this.groupBean = groupBean;
                    break;
                }
            }

            // 对比云端数据，哪些是需要添加的
            List<DeviceEntity> unmatched = new ArrayList<>();
            for (DeviceEntity deviceEntity : deviceEntities) {
                boolean matched = false;
                // The loop has no break, so a local device that matches two cloud devices queues
                // both of them.
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    try {
                        int did = Integer.valueOf(deviceBean.getNodeId(), 16);
                        if (deviceEntity.getDid() == did) {
                            temp.add(deviceBean);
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

            needAddDeviceBean.addAll(temp);
            // Unmatched devices count as failed only once the group exists. When it is missing,
            // the second pass after creation records them.
            if (this.groupBean != null) {
                failList.addAll(unmatched);
            }

            addDeviceBean();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            failList.addAll(deviceEntities);
            onLocalFail("", e.getMessage());
        }
    }

    private void addDeviceBean() {
        // A null group means the cloud has none yet, so it is created first and the whole fetch
        // and compare starts over.
        if (groupBean != null) {
            Log.e(TAG, "addDeviceBean: 云端有了，直接添加");
            processAllAddEntry();
        } else {
            Log.e(TAG, "addDeviceBean: 云端没有，先添加");
            createCloudGroup();
        }
    }

    // 创建云端数据
    private void createCloudGroup() {
        new GroupUploadManager(null).startUpload(groupEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 创建云端Group成功");
                // Subscribed on io without observeOn, so the next home request starts from an io
                // thread.
                addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity).subscribeOn(Schedulers.io()).subscribe(groupEntity -> {
                    requestDeviceListInit();
                }));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 创建云端Group失败 = " + msg);
                failList.addAll(deviceEntities);
                onLocalFail(code, msg);
            }
        });
    }

    private void processAllAddEntry() {
        if (needAddDeviceBean.size() > 0) {
            // The queue is consumed from the front, and the next device starts only from the
            // previous device's callbacks.
            DeviceBean deviceBean = needAddDeviceBean.remove(0);
            this.retryCount = 3;
            processAddSingle(deviceBean);
        } else {
            onLocalSuccess();
        }
    }

    private void processAddSingle(DeviceBean deviceBean) {
        // A cloud device with no matching local entity is skipped and is added to neither list.
        DeviceEntity deviceEntity = LUtils.getEntityByDeviceBean(deviceEntities, deviceBean);
        if (deviceEntity != null) {
            Log.e(TAG, "processAddSingle: 要添加的设备不为空");
            // Uses the cloud group id and the cloud devId, not the local ids.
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
        // LUtils returns the entity to save, so the updated value replaces the parameter.
        deviceEntity = LUtils.processAddLocalGroupIndex(groupEntity.getGid(), deviceEntity);

        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).subscribe(savedEntity -> {
            processDeviceProperty(savedEntity);
        }));

    }

    private void processDeviceProperty(DeviceEntity deviceEntity) {
        // Uses the home detail fetched at the start, which is also the one forceAdd uses.
        new PropertyUploadManager().startUpload(mHomeBean, deviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                // In forced mode a device that succeeds is not added to successList.
                if (isForce) {
                    forceAddAllEntry();
                } else {
                    successList.add(deviceEntity);
                    processAllAddEntry();
                }
            }

            @Override
            public void onFail(String code, String msg) {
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

    private void onLocalFail(String errCode, String errMsg) {
        if (operationSuccessFailListener != null) {
            // Passes both lists, so the caller learns which devices made it even when the run
            // fails.
            operationSuccessFailListener.onFail(successList, failList, errCode, errMsg);
        }
    }

    private void onLocalSuccess() {
        // Any failed device turns the whole run into a failure with empty code and message, even
        // when some devices succeeded.
        if (failList.size() > 0) {
            onLocalFail("", "");
        } else {
            if (operationSuccessFailListener != null) {
                operationSuccessFailListener.onSuccess();
            }
        }
    }
}
