/*
 * Removes a set of devices from a cloud group through the gateway, then drops the group index from
 * each device locally and uploads its properties. startRemove fetches the home, matches the group
 * and the devices by their hex ids, and drains the matched DeviceBeans one at a time; devices that
 * still fail go into failList. forceRemove later drains failList through
 * GroupRemoveDeviceBeanManager, reusing the home that startRemove fetched, and ends in success
 * whatever each device's outcome. Steps chain through callbacks and share retryCount, so only one
 * run may go at a time per instance.
 */
package com.galnorex.mesh.managers.remove.group;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过网关，直接发送云端操作删除设备
 */

public class GroupRemoveByGatewayManager extends BaseManager {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Receives the final result of the normal path; the forced path reports to uploadListener
     * instead.
     */
    private OperationAddGroupListener operationAddGroupListener;

    private UploadListener uploadListener;
    /**
     * Shared retry budget, reset to 3 before each device's cloud call and after each local save;
     * the post-decrement allows three retries after the first try.
     */
    private int retryCount = 3;


    /**
     * 重置失败的设备
     */
    private List<DeviceEntity> failList = new ArrayList<>();

    private GroupBean groupBean;

    /**
     * The home fetched by startRemove; forceRemove and the property upload both reuse it, so
     * forceRemove needs startRemove to have fetched it first.
     */
    private HomeBean mHomeBean;

    /**
     * Set by forceRemove and never cleared; from then on the local save and upload steps return to
     * processAllForce instead of the normal queue.
     */
    private boolean isForce = false;

    /**
     * Queue of matched cloud devices for the normal path, holding at most one per entity.
     */
    private List<DeviceBean> needDelDeviceBean = new ArrayList<>();

    public GroupRemoveByGatewayManager(Activity activity) {
        super(activity);

    }

    public void startRemove(GroupEntity addGroupEntity, List<DeviceEntity> addEntityList, OperationAddGroupListener operationAddGroupListener) {
        this.groupEntity = addGroupEntity;
        // Appends to the inherited deviceEntities, which serves only for matching and lookup; the
        // work queue is needDelDeviceBean.
        this.deviceEntities.addAll(addEntityList);
        this.operationAddGroupListener = operationAddGroupListener;
        requestDeviceListInit();
    }

    public void forceRemove(UploadListener uploadListener) {
        isForce = true;
        retryCount = 3;
        this.uploadListener = uploadListener;
        processAllForce();
    }


    /**
     * 1.开始处理所有设备的强制删除，也就是手动发送到云端
     */
    private void processAllForce() {
        // Pops failed devices from the front; when none are left the forced run reports success,
        // so a forced run never reports failure.
        if (failList.size() > 0) {
            DeviceEntity deviceEntity = failList.remove(0);
            processSingleForceRemove(deviceEntity);
        } else {
            if (uploadListener != null) {
                uploadListener.onSuccess();
            }
        }
    }

    /**
     * 2.开始处理单个设备的强制删除，拿到GroupBean 和DeviceBean之后，直接发送请求即可
     */
    private void processSingleForceRemove(DeviceEntity deviceEntity) {
        Log.e(TAG, "processSingleForceRemove: 开始强制从云端移除");
        List<DeviceEntity> one = new ArrayList<>();
        one.add(deviceEntity);
        GroupRemoveDeviceBeanManager groupRemoveDeviceBeanManager = new GroupRemoveDeviceBeanManager(null);
        groupRemoveDeviceBeanManager.startRemove(mHomeBean, groupEntity, one, new UploadListener() {
            @Override
            public void onSuccess() {
                //如果强制下云端成功了，那直接回调处理本地数据
                Log.e(TAG, "onSuccess: 强制云端移除成功");
                processLocal(deviceEntity);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 强制云端删除失败，retryCount = " + retryCount);
                // After the retries run out, the device still gets its local index dropped and its
                // properties uploaded.
                if (retryCount-- > 0) {
                    processSingleForceRemove(deviceEntity);
                } else {
                    processLocal(deviceEntity);
                }
            }
        });
    }


    /**
     * 3.开始请求最新的列表属性
     */
    private void requestDeviceListInit() {
        System.out.println(TAG + "init开始请求HomeList ");
        // A single fetch with no retry; an error fails the whole removal with whatever failList
        // holds.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                System.out.println(TAG + "init开始请求HomeList 成功 = " + homeBean.getDeviceList().size());
                //拿到最新的家庭设备列表
                mHomeBean = homeBean;
                compareCloud(homeBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + errorMsg);
                //通知调用者 分组移除失败
                onLocalFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 4.请求回来数据之后，对比出需要强制删除的 GroupBean 和 DeviceBeanList
     */
    private void compareCloud(HomeBean homeBean) {
        needDelDeviceBean.clear();
        try {
            for (GroupBean groupBeanNet : homeBean.getGroupList()) {
                // Hex localId: "1A" parses to 26 and matches gid 26; a localId that does not parse
                // throws into the outer catch.
                int id = Integer.valueOf(groupBeanNet.getLocalId(), 16);
                if (id == groupEntity.getGid()) {
                    groupBean = groupBeanNet;
                    break;
                }
            }
            for (DeviceEntity deviceEntity : deviceEntities) {
                for (DeviceBean deviceBean : homeBean.getDeviceList()) {
                    int id;
                    try {
                        // Non-hex nodeIds are skipped; break keeps only the first DeviceBean per
                        // entity, and an entity with no match is never queued, so it counts as
                        // neither success nor failure.
                        id = Integer.valueOf(deviceBean.getNodeId(), 16);
                    } catch (NumberFormatException ignored) {
                        continue;
                    }
                    if (deviceEntity.getDid() == id) {
                        needDelDeviceBean.add(deviceBean);
                        break;
                    }
                }
            }
            //5.对比出需要移除的Device和GroupBean之后，开始发送删除
            removeDeviceBean();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            // Parse errors fail the removal with an empty code and message.
            onLocalFail("", "");
        }
    }


    private void removeDeviceBean() {
        if (groupBean != null) {
            processAllRemoveEntry();
        } else {
            // With no cloud group to remove from, no device is touched locally either, and the run
            // reports success.
            onLocalSuccess();
        }
    }

    /**
     * 5.对比出需要删除的内容之后，开始处理所有移除操作
     */
    private void processAllRemoveEntry() {
        if (needDelDeviceBean.size() > 0) {
            DeviceBean deviceBean = needDelDeviceBean.remove(0);
            retryCount = 3;
            removeSingleDevice(deviceBean);
        } else {
            onLocalSuccess();
        }
    }

    /**
     * 6.处理单个设备的移除操作
     */
    private void removeSingleDevice(DeviceBean deviceBean) {
        // Maps the DeviceBean back to its entity, which the local save and failList need.
        DeviceEntity deviceEntity = LUtils.getEntityByDeviceBean(deviceEntities, deviceBean);
        if (deviceEntity != null) {
            Log.e(TAG, "removeSingleDevice: 要删除的设备不为空");
            ITuyaGroup tuyaGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupBean.getId());
            tuyaGroup.removeDevice(deviceBean.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 通过网关删除设备失败:" + error);
                    if (retryCount-- > 0) {
                        removeSingleDevice(deviceBean);
                    } else {
                        // After the retries run out, the device is listed as failed for
                        // forceRemove and the queue moves on.
                        failList.add(deviceEntity);
                        processAllRemoveEntry();
                    }
                }

                @Override
                public void onSuccess() {
                    // Cloud removal is done; the local step resumes the queue after saving.
                    processLocal(deviceEntity);
                    Log.e(TAG, "onSuccess: 通过网关删除设备成功");
                }
            });
        }else {
            Log.e(TAG, "removeSingleDevice: 要删除的设备为空");
        }
    }

    /**
     * 7.最后处理本地数据值
     */
    private void processLocal(DeviceEntity deviceEntity) {
        DeviceEntity currentEntity = LUtils.processDelLocalGroupRoomIndex(groupEntity.getGid(), deviceEntity);
        // There is no observeOn here, so the save result and every step it starts run on the io
        // scheduler thread.
        addDispose(DeviceRepository.getInstance().createOrUpdate(currentEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(entity -> {
                    retryCount = 3;
                    processDeviceProperty(entity);
                }, throwable -> {
                    Log.e(TAG, "processLocal: 保存本地设备失败 = " + throwable.getMessage());
                    retryCount = 3;
                    // A save error on the forced path just moves on to the next failed device; the
                    // normal path lists the device as failed.
                    if (isForce) {
                        processAllForce();
                    } else {
                        failList.add(deviceEntity);
                        processAllRemoveEntry();
                    }
                }));
    }

    /**
     * 8.根据是否强制删除，处理是强制删除还是正常删除
     */
    private void processDeviceProperty(DeviceEntity currentEntity) {
        PropertyUploadManager manager = new PropertyUploadManager();
        // Uploads with the home fetched at the start, not a fresh one.
        manager.startUpload(mHomeBean, currentEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 更新设备属性成功");
                if (isForce) {
                    processAllForce();
                } else {
                    processAllRemoveEntry();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 处理设备属性失败,是否强制删除" + isForce+"msg = "+msg);
                if (isForce) {
                    processAllForce();
                } else {
                    // The normal path lists the device as failed even though its cloud removal
                    // already succeeded, so forceRemove will run it again.
                    failList.add(currentEntity);
                    processAllRemoveEntry();
                }
            }
        });
    }


    /**
     * 返回成功失败回调
     */
    private void onLocalFail(String code, String error) {
        // Passes failList as the failed devices.
        if (operationAddGroupListener != null) {
            operationAddGroupListener.onFail(failList, code, error);
        }
    }

    /**
     * 9.所有设备都移除后，返回数据
     */
    private void onLocalSuccess() {
        if (operationAddGroupListener != null) {
            // Any device left in failList turns the final result into a failure with an empty code
            // and message; with no listener, nothing is reported.
            if (failList.size() > 0) {
                onLocalFail("", "");
            } else {
                operationAddGroupListener.onSuccess();
            }
        }
    }
}
