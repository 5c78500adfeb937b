/*
 * Dismisses a mesh group: it loads the group's devices from the local database, works through them
 * one at a time as a queue, and then deletes the group in the cloud and locally. startDelete runs
 * the normal path, which sends a reset command for each device and, when online, uploads its
 * properties and removes it from the cloud group. forceDelete reruns only the devices in failLists
 * and sends no reset commands. Each step's callback calls the next, so currentEntity, the queue
 * and the fail and success lists are shared state, and only one delete may run per instance.
 * Offline mode makes no cloud calls at all.
 */
package com.galnorex.mesh.managers.remove.group;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationDeleteRoomListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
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
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDeleteManager extends RxBusBaseManager {

    /**
     * Receives per-device progress and the final result of the normal path; forced runs report to
     * uploadListener instead.
     */
    private OperationDeleteRoomListener operationDeleteRoomListener;

    /**
     * Set only by forceDelete; its onFail ends a forced run at the first device whose upload,
     * cloud removal or group dismiss finally fails.
     */
    private UploadListener uploadListener;
    /**
     * 需要请求的设备
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();


    /**
     * 重置失败和成功列表
     */
    private List<DeviceEntity> failLists = new ArrayList<>();
    /**
     * Devices whose removal finished; like failLists, the contains check keeps each entity in the
     * list at most once.
     */
    private List<DeviceEntity> successLists = new ArrayList<>();


    /**
     * The device popped from the queue that every asynchronous step works on until the next pop.
     */
    private DeviceEntity currentEntity;

    /**
     * 需要解散的分组
     */
    private GroupEntity groupEntity;

    /**
     * Cloud group whose hex localId matches the gid; while it is null, cloud device removal and
     * group dismissal are skipped.
     */
    private GroupBean groupBean;

    /**
     * Cloud devices keyed by local did, filled by compareCloud for each entity whose did equals a
     * DeviceBean nodeId read as hex.
     */
    private Map<Integer, DeviceBean> deviceBeanMap = new HashMap<>();

    /**
     * Clears the queue and both result lists so a reused instance starts fresh, then loads the
     * devices asynchronously.
     */
    public void startDelete(GroupEntity entity, OperationDeleteRoomListener operationListener) {
        this.operationDeleteRoomListener = operationListener;
        this.groupEntity = entity;
        deviceEntities.clear();
        failLists.clear();
        successLists.clear();
        initNeedRemoveDevices();
    }

    /**
     * Needs a finished startDelete: it reuses failLists, and online it also reuses the groupBean
     * and deviceBeanMap found then. Offline it saves the failed devices with their index dropped
     * and deletes the group row; online it requeues them on the cloud path.
     */
    public void forceDelete(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        if (isOffLine()) {
            forceDeleteOffLine();
        } else {
            deviceEntities.clear();
            deviceEntities.addAll(failLists);
            failLists.clear();
            sendResetCommandAllEntry(true);
        }

    }

    /**
     * ======================================第一步  初始化获取需要删除的entityList   ==========================================
     */
    private void initNeedRemoveDevices() {
        // Loads every device stored under this group's gid on the io scheduler and handles the
        // list on the main thread.
        addDispose(DeviceRepository.getInstance().getByGid(groupEntity.getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(roomDevices -> {
                    deviceEntities.clear();
                    deviceEntities.addAll(roomDevices);
                    // Fresh retry budget for the home detail request that follows when online.
                    retryCount = 3;
                    if (isOffLine()) {
                        //如果是离线操作，重置完成后，直接删除本地数据
                        sendResetCommandAllEntry(false);
                    } else {
                        //如果是在线，则需要先请求云端数据
                        requestDeviceListInit();
                    }
                }));
    }

    /**
     * =================================== 第二步： 重置所有的灯，并且等待上传 ============================================
     */
    private void sendResetCommandAllEntry(boolean isCloud) {
        // Pops from the front, so devices go in database order; each callback re-enters here,
        // which drains the queue one device at a time until it is empty.
        if (deviceEntities.size() > 0 && deviceEntities.size() > 0) {
            currentEntity = deviceEntities.remove(0);
            if (isCloud) {
                // Forced pass: no reset command is sent; the device goes straight to index
                // removal, property upload and cloud removal.
                resetLocalDataBase(true);
            } else {
                GroupResetIndexSendCommandManager groupResetIndexSendCommandManager = new GroupResetIndexSendCommandManager();
                groupResetIndexSendCommandManager.startReset(groupEntity, currentEntity, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 发送重置命令成功");
                        resetLocalDataBase(false);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 发送重置命令失败:" + msg);
                        // A failed reset records the device and moves on; its index is not dropped
                        // and nothing is saved.
                        onLocalFailProgress();
                        sendResetCommandAllEntry(false);
                    }
                });
            }
        } else {
            if (isCloud) {
                // Reset so the cloud group dismiss gets its own three retries.
                retryCount = 3;
                requestDeleteGroupBean(true);
            } else {
                // The normal pass ends here whatever each device's outcome; onLocalResult decides
                // between a failure report and deleting the group.
                onLocalResult();
            }
        }
    }


    /**
     * =================================== 第三步： 更新修改后的数据 ============================================
     */
    private void resetLocalDataBase(boolean isCloud) {
        // Passes currentEntity to LUtils to drop this group's index; the return value is not kept,
        // and currentEntity is what gets saved or uploaded next.
        LUtils.processDelLocalGroupRoomIndex(groupEntity.getGid(), currentEntity);
        // Offline there is no cloud to update, so on the normal pass the device counts as a
        // success as soon as its index is dropped.
        if (isOffLine()) {
            if (!isCloud) {
                onLocalSuccessProgress();
            }
            updateLocalDateBaseAndNextCall(isCloud);
        } else {
            requestUploadDeviceProperty(isCloud);
        }
    }

    private void updateLocalDateBaseAndNextCall(boolean isCloud) {
        // Saving is the last step for each device that gets this far; the next device starts only
        // after the write completes, back on the main thread.
        addDispose(DeviceRepository.getInstance().createOrUpdate(currentEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    sendResetCommandAllEntry(isCloud);
                }));
    }


    /**
     * A new PropertyUploadManager per device; its result picks between cloud group removal and the
     * failure branches.
     */
    private void requestUploadDeviceProperty(boolean isCloud) {
        PropertyUploadManager manager = new PropertyUploadManager();
        manager.startUpload(currentEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 更新设备属性成功");
                //设备属性已更新，现在要从分组里面删除索引
                retryCount = 3;
                removeDeviceBeanFromGroupBean(isCloud);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 更新属性失败" + msg);
                // A forced pass stops at the first failing device: the listener hears the failure
                // and the queue is not resumed.
                if (isCloud) {
                    if (uploadListener != null) {
                        uploadListener.onFail(code, msg);
                    }
                } else {
                    // The normal pass records the failure and moves on without saving the device.
                    onLocalFailProgress();
                    sendResetCommandAllEntry(isCloud);
                }

            }
        });
    }


    /**
     * =================================== 第四步： 更新云端分组的DeviceBeanList ============================================
     */
    private void removeDeviceBeanFromGroupBean(boolean isCloud) {
        // A device with no matching cloud DeviceBean, or no matching cloud group, skips cloud
        // removal and counts as a success.
        DeviceBean deviceBean = deviceBeanMap.get(currentEntity.getDid());
        if (deviceBean != null && groupBean != null) {
            ITuyaGroup iTuyaGroup = TuyaHomeSdk.newGroupInstance(groupBean.getId());
            iTuyaGroup.removeDevice(deviceBean.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 从GroupBean里面删除DeviceBean失败, error = " + error);
                    // Post-decrement: with retryCount at 3, the call runs four times in all (the
                    // first try plus three retries), and at 0 the test fails and falls through.
                    if (retryCount-- > 0) {
                        removeDeviceBeanFromGroupBean(isCloud);
                    } else {
                        if (isCloud) {
                            if (uploadListener != null) {
                                uploadListener.onFail(code, error);
                            }
                        } else {
                            // After the retries run out, the normal pass still saves the device
                            // with its index dropped, but lists it as failed.
                            onLocalFailProgress();
                            updateLocalDateBaseAndNextCall(false);
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "从GroupBean里面删除DeviceBean成功");
                    // Per-device progress goes only to the normal-pass listener.
                    if (!isCloud) {
                        onLocalSuccessProgress();
                    }
                    updateLocalDateBaseAndNextCall(isCloud);
                }
            });
        } else {
            if (!isCloud) {
                onLocalSuccessProgress();
            }
            updateLocalDateBaseAndNextCall(isCloud);
        }
    }

    /**
     * =================================== 获取最新的家庭数据 ============================================
     */
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 开始请求GroupBean");
        // Fetches the current home so compareCloud can match the group and the devices by their
        // hex ids.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                Log.e(TAG, "onSuccess: 请求HomeBean成功");
                compareCloud(homeBean);
                // compareCloud fills failLists only when parsing throws, and by then it has
                // already reported the failure, so the reset pass starts only when the comparison
                // went through.
                if (failLists.isEmpty()) {
                    sendResetCommandAllEntry(false);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求GroupBean失败" + errorMsg);
                // Retries the fetch while the inherited retryCount allows (three more times after
                // a fresh start) before failing the whole delete.
                if (retryCount-- > 0) {
                    requestDeviceListInit();
                } else {
                    onLocalFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * =================================== 对比出新请求的Bean里面 需要删除的GroupBean和DeviceBean ============================================
     */
    private void compareCloud(HomeBean homeBean) {
        // Cleared first so the results of an earlier run never mix with this one.
        deviceBeanMap.clear();
        groupBean = null;
        try {
            for (GroupBean groupBeanNet : homeBean.getGroupList()) {
                // Group localId is hex: "1A" gives 26 and matches gid 26. A value that does not
                // parse throws into the outer catch and fails the whole delete.
                int id = Integer.valueOf(groupBeanNet.getLocalId(), 16);
                if (id == groupEntity.getGid()) {
                    groupBean = groupBeanNet;
                    Log.e(TAG, "compareCloud: 找到了对应的GroupBean = " + groupBeanNet.getName());
                    break;
                }
            }
            for (DeviceEntity deviceEntity : deviceEntities) {
                for (DeviceBean deviceBean : homeBean.getDeviceList()) {
                    int id;
                    try {
                        // A nodeId that is not hex is skipped rather than failing the comparison;
                        // if several DeviceBeans share a nodeId, the last one wins in the map.
                        id = Integer.valueOf(deviceBean.getNodeId(), 16);
                    } catch (NumberFormatException ignored) {
                        continue;
                    }
                    if (deviceEntity.getDid() == id) {
                        deviceBeanMap.put(deviceEntity.getDid(), deviceBean);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            // Marks every queued device as failed before reporting, so the listener receives the
            // full list.
            failLists.addAll(deviceEntities);
            onLocalFail("", e.getMessage());
        }
    }

    /**
     * =================================== 离线模式强制删除：更新失败设备的本地属性后，直接删除本地数据库 ============================================
     */
    private void forceDeleteOffLine() {
        // Forced offline: each failed device only has its group index dropped and is saved; no
        // reset command is sent.
        for (DeviceEntity entity: failLists){
            LUtils.processDelLocalGroupRoomIndex(groupEntity.getGid(),entity);
        }

        addDispose(DeviceRepository.getInstance().createOrUpdateList(failLists)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(list-> {
            // Deletes the group row; passing true sends the result to uploadListener.
            deleteLocalDataBaseAndFinish(true);
        }));
    }

    /**
     * Adds currentEntity at most once, then notifies the delete listener.
     */
    private void onLocalFailProgress() {
        if (!failLists.contains(currentEntity)) {
            failLists.add(currentEntity);
        }
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onFailProgress(currentEntity);
        }
    }

    private void onLocalSuccessProgress() {
        if (!successLists.contains(currentEntity)) {
            successLists.add(currentEntity);
        }
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onSuccessProgress(currentEntity);
        }
    }

    private void onLocalResult() {
        // Offline there is no cloud group, so with no failures the local group row is deleted
        // directly.
        if (isOffLine()) {
            //如果是离线操作，并且有失败数据
            if (failLists.size() > 0) {
                if (operationDeleteRoomListener != null) {
                    operationDeleteRoomListener.onFail(failLists, "", "");
                }
            } else {
                addDispose(GroupRepository.getInstance().delete(groupEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            onLocalSuccess();
                        }));
            }
        } else {
            // Any failed device keeps the group and is reported back to the caller with the list.
            if (failLists.size() > 0) {
                if (operationDeleteRoomListener != null) {
                    operationDeleteRoomListener.onFail(failLists, "", "");
                }
            } else {
                retryCount = 3;
                requestDeleteGroupBean(false);
            }
        }


    }


    private void requestDeleteGroupBean(boolean isCloud) {
        if (groupBean == null) {
            // No cloud group matches this gid, so only the local row is left to delete.
            deleteLocalDataBaseAndFinish(isCloud);
            return;
        }
        // Dismisses the whole cloud group with the same post-decrement retry budget as the other
        // cloud calls.
        ITuyaGroup mGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupBean.getId());
        if (mGroup != null){
            mGroup.dismissGroup(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "onError: 解散云端分组失败， error = " + error);
                    if (retryCount-- > 0) {
                        requestDeleteGroupBean(isCloud);
                    } else {
                        // After the retries, a forced run reports to uploadListener and a normal
                        // one to the delete listener; the local group row is kept.
                        if (isCloud) {
                            if (uploadListener != null) {
                                uploadListener.onFail(code, error);
                            }
                        } else {
                            onLocalFail(code, error);
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除云端GroupBean成功");
                    deleteLocalDataBaseAndFinish(isCloud);
                }
            });
        }else {
            Log.e(TAG, "requestDeleteGroupBean: mGroup居然为空，没道理呀");
        }
    }

    /**
     * Final step on each successful path: deletes the group row, then tells uploadListener on a
     * forced run or the delete listener on a normal one.
     */
    private void deleteLocalDataBaseAndFinish(boolean isCloud) {
        Log.e(TAG, "deleteLocalDataBaseAndFinish: isForce = " + isCloud);
        addDispose(GroupRepository.getInstance().delete(groupEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (isCloud) {
                        if (uploadListener != null) {
                            uploadListener.onSuccess();
                        }
                    } else {
                        onLocalSuccess();
                    }
                }));
    }

    private void onLocalSuccess() {
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onSuccess();
        }
    }

    /**
     * Reports the current failLists along with the error, then also calls the base class onFail.
     */
    private void onLocalFail(String code, String error) {
        if (operationDeleteRoomListener != null) {
            operationDeleteRoomListener.onFail(failLists, code, error);
        }
        super.onFail(code, error);
    }
}
