/*
 * Adds a scene to a queue of devices one at a time. Each device gets a local scene command, then
 * its entity is saved and, when online, the scene is uploaded; each outcome lands in a success or
 * a fail list. When online, startAdd first fetches the home device list and drops any queued
 * device the cloud does not report. processAllAddEntry takes the next queued item and is called
 * again from every completion callback, so the queue is worked through one device after another.
 * Devices whose upload failed are sent a remove command after the queue drains, and onLocalResult
 * then saves the scene (and any old-style group) and reports to the listener. setGroupEntity has
 * to run before startAdd, because isOldTypeGroup is read during the upload and result steps.
 */
package com.galnorex.mesh.managers.add.scene.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.SceneUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.scene.SceneRemoveMultiSendCommandManager;
import com.galnorex.mesh.managers.remove.scene.SceneRemoveNormalSendCommandManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneAddDeviceLocalManager extends RxBusBaseManager {

    /**
     * Receives per-device progress and the final result; every call on it is null-checked, so a
     * null listener just runs the flow silently.
     */
    private HaveProgressAndResultListener listener;

    /**
     * Scene being added; its sid is the key used to find and replace scene ids and scene items on
     * device and group entities.
     */
    private SceneEntity sceneEntity;
    //----------------不考虑网络请求成功，直接放进列表里面--------------------
    private List<DeviceEntity> failList = new ArrayList<>();
    /**
     * Devices whose command and save (plus upload when online) all succeeded;
     * onLocalSuccessProgress keeps it free of duplicates.
     */
    private List<DeviceEntity> successLists = new ArrayList<>();
    //-------------------------------需要处理的------------------------------
    private List<SceneEditItemUiBean> needResetList = new ArrayList<>();
    /**
     * Working copy of needResetList that processResetLocalAllEntry consumes from the front,
     * leaving needResetList itself intact.
     */
    private List<SceneEditItemUiBean> tempResetList = new ArrayList<>();
    /**
     * Queue of items still to handle: startAdd appends the caller's items, compareCloud removes
     * those the cloud lacks, and processAllAddEntry removes from index 0 as it goes.
     */
    private List<SceneEditItemUiBean> needProcessUiBean = new ArrayList<>();

    //当前处理的设备
    private SceneEditItemUiBean currentUiBean;

    //用于处理旧版本的组
    private boolean isOldTypeGroup = false;
    /**
     * Old-style group whose scene entry is taken out in setGroupEntity and written back in
     * onLocalResult when no device succeeded.
     */
    private GroupEntity groupEntity;
    /**
     * Last scene item of the group that matched the scene sid, kept so it can be re-added on total
     * failure.
     */
    private SceneItemState oldGroupSceneItem;
    private boolean isClearGroupSceneItem = false;
    //用于对比云端数据
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();

    private String errCode = "";
    private String errMsg = "";

    /**
     * Appends to the queue rather than replacing it, so a second call on the same instance also
     * re-processes anything left from before.
     */
    public void startAdd(SceneEntity sceneEntity, List<SceneEditItemUiBean> needProcessUiBean, HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.sceneEntity = sceneEntity;

        // Copying into the field means the remove(0) calls later never touch the caller's list.
        this.needProcessUiBean.addAll(needProcessUiBean);

        // Offline skips the cloud comparison entirely and starts sending at once.
        if (isOffLine()) {
            processAllAddEntry();
        } else {
            requestDeviceListInit();
        }
    }

    //------------------处理老版本的组添加-------------------
    public void setGroupEntity(SceneEntity sceneEntity, GroupEntity groupEntity) {
        // Detaches the scene from the group in memory only: the sid is dropped from the group's
        // scene ids and every scene item carrying that sid is removed, with the last one
        // remembered in oldGroupSceneItem.
        this.groupEntity = groupEntity;
        this.isOldTypeGroup = true;

        Iterator<SceneItemState> sceneItemStates = groupEntity.getSceneItemStates().iterator();

        if (groupEntity.getSceneId().contains(sceneEntity.getSid())) {
            // Integer.valueOf makes this remove the element equal to the sid instead of the
            // element at index sid.
            groupEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid()));
        }

        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        while (sceneItemStates.hasNext()) {
            SceneItemState sceneItemState = sceneItemStates.next();
            if (sceneItemState.sid == sceneEntity.getSid()) {
                this.oldGroupSceneItem = sceneItemState;
                sceneItemStates.remove();
            }
        }

    }

    /**
     * Both branches take the next item the same way; only the online branch runs the reset pass
     * before reporting. With three items offline, this runs three sends and then onLocalResult.
     */
    private void processAllAddEntry(){
        //处理本地发送
        if (isOffLine()) {
            if (needProcessUiBean.size() > 0) {
                currentUiBean = needProcessUiBean.remove(0);
                startLocalSendCommand();
            } else {
                onLocalResult();
            }
        } else {//处理远程发送
            if (needProcessUiBean.size() > 0) {
                currentUiBean = needProcessUiBean.remove(0);
                startLocalSendCommand();
            } else if (needResetList.size() > 0) {
                // A fresh copy is taken so the reset pass can consume it item by item.
                tempResetList.clear();
                tempResetList.addAll(needResetList);
                processResetLocalAllEntry();
            } else {
                onLocalResult();
            }
        }
    }

    //-------------------------所有添加到本地失败列表的，需要恢复单/多路-----------因为会影响之前状态-----------------
    private void processResetLocalAllEntry() {
        // Called again from each reset callback, success or failure alike, so one failed reset
        // never stops the rest.
        if (tempResetList.size() > 0) {
            startResetLocal(tempResetList.remove(0));
        } else {
            onLocalResult();
        }
    }

    private void startResetLocal(SceneEditItemUiBean sceneEditItemUiBean) {
        // Multi-channel devices get the channel indexes selected in the UI bean, from 1 to 3; an
        // index can appear twice, for example 1 when both the left power and the first panel
        // channel are selected.
        if (DeviceBlackList.isScheduleMultiChannelDevice(sceneEditItemUiBean.deviceEntity.getHardwareName())){
            Log.e(TAG, "startResetLocal: 开始处理多路设备");
            List<Integer> opIndexList = new ArrayList<>();
            if (sceneEditItemUiBean.isRightPowerSelect){
                opIndexList.add(2);
            }

            if (sceneEditItemUiBean.isLeftPowerSelect){
                opIndexList.add(1);
            }

            if (sceneEditItemUiBean.panelModeData.firstChannelEnabel) {
                opIndexList.add(1);
            }

            if (sceneEditItemUiBean.panelModeData.secondChannelEnabel) {
                opIndexList.add(2);
            }

            if (sceneEditItemUiBean.panelModeData.thirdChannelEnabel) {
                opIndexList.add(3);
            }

            // The result of the remove is only logged; the item stays in the fail list either way.
            new SceneRemoveMultiSendCommandManager().startRemove(sceneEntity.getSid(), sceneEditItemUiBean.deviceEntity, opIndexList, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + msg);
                    processResetLocalAllEntry();
                }
            });
        } else {
            Log.e(TAG, "startResetLocal: 开始处理单路设备");
            new SceneRemoveNormalSendCommandManager().startRemove(sceneEntity.getSid(), sceneEditItemUiBean.deviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + msg);
                    processResetLocalAllEntry();
                }
            });
        }
    }

    //---------------------开始给设备发命令---------------------
    private void startLocalSendCommand() {
        Log.e(TAG, "startLocalSendCommand: 开始给设备添加Scene命令");
        // On success the entity is updated in memory and then saved and uploaded; on failure the
        // item is counted as failed and the next one starts, with no reset because nothing was
        // added.
        new SceneAddSendCommandManager().startAddDeviceType(sceneEntity, currentUiBean, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加成功");
                //给设备实体数据重新添加
                processSceneItemStateOfDeviceEntity(currentUiBean);

                //开始处理云
                requestUploadSchedule(currentUiBean);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 添加失败, msg = " + msg);
                onLocalFailProgress();
                processAllAddEntry();
            }
        });
    }

    /**
     * Leaves the entity listing the scene sid once and holding exactly one scene item for it,
     * built from the UI bean; items without a device entity are skipped.
     */
    private void processSceneItemStateOfDeviceEntity(SceneEditItemUiBean sceneEditItemUiBean) {
        if (sceneEditItemUiBean.deviceEntity != null) {
            if (!sceneEditItemUiBean.deviceEntity.getSceneId().contains(sceneEntity.getSid())) {
                sceneEditItemUiBean.deviceEntity.getSceneId().add(sceneEntity.getSid());
            }

            Iterator<SceneItemState> sceneItemStates = sceneEditItemUiBean.deviceEntity.getSceneItemStates().iterator();

            while (sceneItemStates.hasNext()) {
                SceneItemState sceneItemState = sceneItemStates.next();
                if (sceneItemState.sid == sceneEntity.getSid()) {
                    sceneItemStates.remove();
                }
            }

            // Appended after the removal loop, so the earlier settings for this scene are
            // replaced, not duplicated.
            sceneEditItemUiBean.deviceEntity.getSceneItemStates().add(LUtils.getSceneItemStateFromUI(sceneEntity.getSid(), sceneEditItemUiBean));
        }
    }

    //-----------------------请求上传----------------------
    private void requestUploadSchedule(SceneEditItemUiBean sceneEditItemUiBean) {
        Log.e(TAG, "requestUploadSchedule: 开始处理云端Scene");
        // Offline, the only remaining step is saving the device entity locally.
        if (isOffLine()) {
            processLocal(sceneEditItemUiBean.deviceEntity);
        } else {
            if (isOldTypeGroup && !isClearGroupSceneItem) {
                // The group is saved before the device, and the upload starts only after both
                // saves emit, so the stored data already reflects the change when the scene is
                // uploaded.
                addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(groupEntity -> addDispose(DeviceRepository.getInstance().createOrUpdate(sceneEditItemUiBean.deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(deviceEntity -> {
                                    new SceneUploadManager(null).startUpload(sceneEntity, new UploadListener() {
                                        @Override
                                        public void onSuccess() {
                                            Log.e(TAG, "onSuccess: 处理云端Scene成功");
                                            onLocalSuccessProgress();
                                            processAllAddEntry();
                                        }

                                        @Override
                                        public void onFail(String code, String msg) {
                                            Log.e(TAG, "onFail: 处理云端Scene失败，msg = " + msg);
                                            onLocalFailProgress();
                                            // The device already accepted the command, so it is
                                            // queued for a remove command after the main queue
                                            // drains.
                                            needResetList.add(sceneEditItemUiBean);
                                            processAllAddEntry();
                                        }
                                    });
                                }))));
            } else {
                addDispose(DeviceRepository.getInstance().createOrUpdate(sceneEditItemUiBean.deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            new SceneUploadManager(null).startUpload(sceneEntity, new UploadListener() {
                                @Override
                                public void onSuccess() {
                                    Log.e(TAG, "onSuccess: 处理云端Scene成功");
                                    onLocalSuccessProgress();
                                    processAllAddEntry();
                                }

                                @Override
                                public void onFail(String code, String msg) {
                                    Log.e(TAG, "onFail: 处理云端Scene失败，msg = " + msg);
                                    onLocalFailProgress();
                                    // Same handling as the group branch: count the failure and
                                    // queue the device for reset before moving on.
                                    needResetList.add(sceneEditItemUiBean);
                                    processAllAddEntry();
                                }
                            });
                        }));
            }
        }
    }

    private void processLocal(DeviceEntity deviceEntity) {
        // The result is observed on the main thread, so the next device in the queue is started
        // from there.
        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(entity -> {
            onLocalSuccessProgress();
            processAllAddEntry();
        }));
    }

    //-------------------获取云端设备列表，用于和本地对比
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: ");
        // Fetches the home's device list so that queued devices can be matched against what the
        // cloud reports.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                //没有添加成功的全部添加到莫名失败里面
                failList.addAll(getDeviceListFromUiBeanList(needProcessUiBean));
                onLocalResult();
            }
        });
    }

    /**
     * Example: queued dids 26 and 5, cloud node ids only "1a". Then needAddDeviceBean has 1 entry
     * against 2 queued, the map {26, 5} loses 26, and did 5 is marked failed and dropped from the
     * queue.
     */
    private void compareCloud(HomeBean bean) {
        Log.e(TAG, "compareCloud: 开始对比HomeBean");
        needAddDeviceBean.clear();
        //整合需要添加的数据
        try {
            List<DeviceBean> processList = new ArrayList<>();

            for (SceneEditItemUiBean hasAddUiBean : needProcessUiBean) {
                for (DeviceBean deviceBean : bean.getDeviceList()) {
                    // Cloud node ids are hex strings while did is an int, so node id "1a" matches
                    // did 26. A node id that is not valid hex is skipped.
                    try {
                        if (hasAddUiBean.deviceEntity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16).intValue()) {
                            processList.add(deviceBean);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }

            needAddDeviceBean.addAll(processList);

            // Pruning only happens when the counts differ; equal counts send every queued item.
            if (needAddDeviceBean.size() != needProcessUiBean.size()) {
                Log.e(TAG, "compareCloud: 云端和本地数量不一致");

                Map<Integer, DeviceEntity> hashMap = new HashMap<>();

                for (SceneEditItemUiBean item : needProcessUiBean) {
                    hashMap.put(item.deviceEntity.getDid(), item.deviceEntity);
                }

                for (DeviceBean item : needAddDeviceBean) {
                    // These node ids already parsed in the loop above, so this parse cannot throw
                    // here.
                    hashMap.remove(Integer.valueOf(item.getNodeId(), 16));
                }
                failList.addAll(hashMap.values());
                //找到缺少的，移除
                if (hashMap.size() > 0) {
                    for (DeviceEntity deviceEntity : hashMap.values()) {
                        Log.e(TAG, "compareCloud: 移除本地的");
                        Iterator<SceneEditItemUiBean> uiBeanIterator = needProcessUiBean.iterator();
                        while (uiBeanIterator.hasNext()) {
                            // Matched by reference, because the map values are the very entity
                            // objects held by the queued UI beans.
                            if (uiBeanIterator.next().deviceEntity == deviceEntity) {
                                uiBeanIterator.remove();
                            }
                        }
                    }
                }
            }

            processAllAddEntry();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            //没有添加成功的全部添加到莫名失败里面
            failList.addAll(getDeviceListFromUiBeanList(needProcessUiBean));
            onLocalResult();
        }
    }

    private void onLocalResult() {
        // One success is enough for the scene itself to be saved; otherwise only the group restore
        // happens.
        if (successLists.size() > 0) {
            if (GlobalBean.offLineMode) {
                addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity)
                        .subscribeOn(Schedulers.io())
                        .flatMap(sceneEntity -> {
                            if (isOldTypeGroup) {
                                return GroupRepository.getInstance().createOrUpdate(groupEntity);
                            }
                            // A placeholder value keeps the chain emitting when there is no group,
                            // so the listener is still called.
                            return Observable.just("complete");
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            if (listener != null) {
                                listener.onResult(errCode, errMsg, successLists, failList);
                            }
                        }));
            } else {
                // Online, the group was already saved before each upload, so only the scene is
                // saved here.
                addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(sceneEntity -> {
                            if (listener != null) {
                                listener.onResult(errCode, errMsg, successLists, failList);
                            }
                        }));
            }
        } else {
            if (isOldTypeGroup) {
                // With no success the scene is re-attached to the group in memory and saved,
                // undoing what setGroupEntity removed.
                groupEntity.getSceneId().add(sceneEntity.getSid());
                groupEntity.getSceneItemStates().add(oldGroupSceneItem);
                addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(groupEntity -> {
                            if (listener != null) {
                                listener.onResult(errCode, errMsg, successLists, failList);
                            }
                        }));
            } else {
                if (listener != null) {
                    listener.onResult(errCode, errMsg, successLists, failList);
                }
            }
        }
        // Runs right after the saves are subscribed, before they complete.
        unRegisterBus();
    }

    private void onLocalFailProgress() {
        // The contains check uses DeviceEntity equality, so a device is listed once even if it
        // fails more than once; the listener is still told each time.
        if (!failList.contains(currentUiBean.deviceEntity)){
            failList.add(currentUiBean.deviceEntity);
        }
        if (listener != null) {
            listener.onFailProgress(currentUiBean.deviceEntity);
        }
    }

    private void onLocalSuccessProgress() {
        // Same de-duplication for successes; the listener is notified on every call regardless.
        if (!successLists.contains(currentUiBean.deviceEntity)){
            successLists.add(currentUiBean.deviceEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(currentUiBean.deviceEntity);
        }
    }
}
