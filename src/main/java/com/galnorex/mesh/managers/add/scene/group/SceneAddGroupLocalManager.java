/*
 * Adds a scene to a queue of mesh devices one at a time with a group-type add command, then saves
 * the outcome locally and, when not offline, uploads the scene. Before startAdd, a caller hands
 * over the previous target with setGroupEntity or setOldDeviceList; both strip this scene's id and
 * state from it and keep a backup. Online, the queue is first matched against the cloud home's
 * device list, and unmatched devices fail without a command. Successes then lead to a save and an
 * upload. A failed upload queues the successes for scene removal, and onLocalResult saves the
 * result, restores the backup when nothing succeeded, and reports to the listener.
 */
package com.galnorex.mesh.managers.add.scene.group;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.managers.add.scene.device.SceneAddSendCommandManager;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneAddGroupLocalManager extends RxBusBaseManager {
    /**
     * Gets per-device progress and the final result; every call on it checks for null first.
     */
    private HaveProgressAndResultListener listener;
    private SceneEntity sceneEntity;
    /**
     * Device now being sent the add command; processAllAddEntry sets it and the progress callbacks
     * read it.
     */
    private DeviceEntity currentDeviceEntity;

    /**
     * Also filled by a cloud mismatch, a failed home request, and a failed upload, which moves
     * every success here.
     */
    private List<DeviceEntity> failList = new ArrayList<>(); // 失败的Mesh蓝牙数据
    private List<DeviceEntity> successLists = new ArrayList<>(); // 成功的Mesh蓝牙数据
    /**
     * Devices that took the scene but whose upload failed, so the scene must be removed from them
     * again.
     */
    private List<DeviceEntity> needResetList = new ArrayList<>();
    /**
     * Working copy that processResetLocalAllEntry uses up one device at a time, so needResetList
     * keeps its contents.
     */
    private List<DeviceEntity> tempResetList = new ArrayList<>();
    /**
     * Queue of devices still to get the command; startAdd appends to it and processAllAddEntry
     * takes from the front.
     */
    private List<DeviceEntity> needProcess = new ArrayList<>();
    /**
     * Chooses which previous target is saved and restored: true after setGroupEntity, false after
     * setOldDeviceList, and the last setter called wins.
     */
    private boolean isOldTypeGroup = false;
    private List<DeviceEntity> oldDeviceList = new ArrayList<>();

    /**
     * Backed-up state per device did; if one device holds several states for this scene, put keeps
     * the last.
     */
    private Map<Integer, SceneItemState> sceneItemStateMap = new HashMap<>();

    /**
     * In the device-list path this is overwritten on each match, so it ends up holding the last
     * state found.
     */
    private SceneItemState oldGroupSceneItem; // 用来备份老的GroupSceneItem

    private GroupEntity groupEntity;

    /**
     * Edit item whose groupEntity is the new target that gets this scene.
     */
    private SceneEditItemUiBean currentEditItemUiBean;

    //上传相关
    private boolean isProcessUpload = false;
    /**
     * Cloud devices matched to the local queue; compareCloud clears and refills it on each call.
     */
    private List<DeviceBean> needAddDeviceBean = new ArrayList<>();

    /**
     * These stay empty unless the upload fails, and are passed unchanged to the listener.
     */
    private String errCode = "";
    private String errMsg = "";

    /**
     * Appends to needProcess rather than replacing it, so devices from an earlier call stay
     * queued.
     */
    public void startAdd(SceneEntity sceneEntity, SceneEditItemUiBean currentEditItemUiBean, List<DeviceEntity> needProcess, HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.sceneEntity = sceneEntity;
        this.needProcess.addAll(needProcess);
        this.currentEditItemUiBean = currentEditItemUiBean;
        // Offline skips the cloud matching and goes straight to sending commands.
        if (isOffLine())
            processAllAddEntry();
        else
            requestDeviceListInit();

    }

    public void setGroupEntity(SceneEntity sceneEntity, GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
        isOldTypeGroup = true;
        // The scene id is boxed so the call removes it by value, not by position.
        Iterator<SceneItemState> oldGroupSceneItemIterator = groupEntity.getSceneItemStates().iterator();
        if (groupEntity.getSceneId().contains(sceneEntity.getSid()))
            groupEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid())); // 移除当前Scene的ID
        // Removing through the iterator avoids a concurrent modification; every state for this
        // scene is dropped, and the last one is kept as the backup.
        while (oldGroupSceneItemIterator.hasNext()) {
            SceneItemState itemState = oldGroupSceneItemIterator.next();
            if (itemState.sid == sceneEntity.getSid()) {
                oldGroupSceneItem = itemState;
                oldGroupSceneItemIterator.remove();
            }
        }
    }

    public void setOldDeviceList(SceneEntity sceneEntity, List<DeviceEntity> oldDeviceList) {
        this.oldDeviceList.addAll(oldDeviceList);
        isOldTypeGroup = false;
        // Each device loses this scene's id and state, and its removed state is kept in
        // sceneItemStateMap for restoring.
        for (DeviceEntity deviceEntity : oldDeviceList) {
            Iterator<SceneItemState> sceneItemStateIterator = deviceEntity.getSceneItemStates().iterator();
            if (deviceEntity.getSceneId().contains(sceneEntity.getSid()))
                deviceEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid()));
            while (sceneItemStateIterator.hasNext()) {
                SceneItemState itemState = sceneItemStateIterator.next();
                if (itemState.sid == sceneEntity.getSid()) {
                    oldGroupSceneItem = itemState;
                    sceneItemStateIterator.remove();
                    sceneItemStateMap.put(deviceEntity.getDid(), itemState);
                }
            }
        }
    }

    /**
     * 处理所有add入口
     */
    private void processAllAddEntry() {
        // Offline goes straight to the result once the queue is empty. Online runs in this order:
        // commands, one upload, resets, result. Example: three devices and two successes give
        // three command rounds and then an upload. If the upload succeeds, this runs again, finds
        // no resets and ends. If it fails, the successes move to needResetList and the reset
        // branch runs.
        if (isOffLine()) {
            if (needProcess.size() > 0) {
                currentDeviceEntity = needProcess.remove(0);
                startLocalSendCommand();
            } else {
                onLocalResult();
            }
        } else {
            if (needProcess.size() > 0) {
                currentDeviceEntity = needProcess.remove(0);
                startLocalSendCommand();
            } else if (successLists.size() > 0 && !isProcessUpload) {
                requestUploadScene();
            } else if (needResetList.size() > 0) {
                // needResetList is copied so the reset pass can use it up without emptying it.
                tempResetList.clear();
                tempResetList.addAll(needResetList);
                processResetLocalAllEntry();
            } else {
                onLocalResult();
            }
        }
    }

    /**
     * 处理重置的数据
     */
    private void processResetLocalAllEntry() {
        // Resets run one after another through callbacks; a failed reset is only logged and the
        // next one still runs.
        if (tempResetList.size() > 0) {
            DeviceEntity removeEntity = tempResetList.remove(0);
            startResetLocal(removeEntity);
        } else {
            onLocalResult();
        }
    }

    /**
     * 开始去执行删除事务
     */
    private void startResetLocal(DeviceEntity resetEntity) {
        // 这里要判断一下，是多路还是单路
        // 因为某些产品是特殊的，所以这里要特殊处理
        if (DeviceBlackList.isScheduleMultiChannelDevice(resetEntity.getHardwareName())) {
            // 多路设备
            Log.e(TAG, "startResetLocal: 开始处理多路设备");
            // PPT hardware gets channels 1 and 2 and devices that match isT3DimerSwitch get 1 to
            // 3; any other multi-channel hardware passes an empty list.
            List<Integer> removeList = new ArrayList<>();
            // 按产品类型决定要移除的通道
            if (ProductType.PPT == ProductType.getByName(resetEntity.getHardwareName())) {
                removeList.add(1);
                removeList.add(2);
            } else if (isT3DimerSwitch(resetEntity)) {
                removeList.add(1);
                removeList.add(2);
                removeList.add(3);
            }
            // Success and failure both move on to the next reset, so one bad device does not stop
            // the rest.
            new SceneRemoveMultiSendCommandManager().startRemove(sceneEntity.getSid(), resetEntity, removeList, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String code, String message) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + message);
                    processResetLocalAllEntry();
                }
            });
        } else {
            // 单路设备
            Log.e(TAG, "startResetLocal: 开始处理单路设备");
            // Single-channel devices remove the entry by scene sid alone, with no channel list.
            new SceneRemoveNormalSendCommandManager().startRemove(sceneEntity.getSid(), resetEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重置成功");
                    processResetLocalAllEntry();
                }

                @Override
                public void onFail(String code, String message) {
                    Log.e(TAG, "onSuccess: 重置失败，msg = " + message);
                    processResetLocalAllEntry();
                }
            });
        }
    }

    /**
     * 处理Mesh本地蓝牙命令
     */
    private void startLocalSendCommand() {
        Log.e(TAG, "startLocalSendCommand: 开始给设备添加Scene命令");
        // Success and failure both call processAllAddEntry, so devices are handled one at a time
        // in queue order, and each command starts only after the previous one answers.
        new SceneAddSendCommandManager().startAddGroupType(sceneEntity, currentEditItemUiBean, currentDeviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加成功");
                // Progress is reported before moving on, so the listener sees devices in the order
                // they were handled.
                onLocalSuccessProgress();
                processAllAddEntry();
            }

            @Override
            public void onFail(String code, String message) {
                Log.e(TAG, "onFail: 添加失败, msg = " + message);
                onLocalFailProgress();
                processAllAddEntry();
            }
        });
    }

    /**
     * Does nothing when the edit item has no group. The contains check adds the scene id only
     * once, and any old state for this scene is replaced, so repeated calls leave exactly one
     * state built from the UI.
     */
    private void processSceneItemStateOfGroupEntity(SceneEditItemUiBean sceneEditItemUiBean) {
        if (sceneEditItemUiBean.groupEntity != null) {
            if (!sceneEditItemUiBean.groupEntity.getSceneId().contains(sceneEntity.getSid()))
                sceneEditItemUiBean.groupEntity.getSceneId().add(sceneEntity.getSid());
            Iterator<SceneItemState> groupSceneStateIterator = sceneEditItemUiBean.groupEntity.getSceneItemStates().iterator();
            while (groupSceneStateIterator.hasNext()) {
                SceneItemState itemState = groupSceneStateIterator.next();
                if (itemState.sid == sceneEntity.getSid()) {
                    groupSceneStateIterator.remove(); // 把老的GroupSceneItem移除
                }
            }
            sceneEditItemUiBean.groupEntity.getSceneItemStates().add(LUtils.getSceneItemStateFromUI(sceneEntity.getSid(), sceneEditItemUiBean)); // 添加新的GroupSceneItem到列表里
        }
    }

    /**
     * 开始到云端上传数据
     */
    private void requestUploadScene() {
        Log.e(TAG, "requestUploadScene: 开始处理云端Scene");
        processSceneItemStateOfGroupEntity(currentEditItemUiBean);
        // The flag is set before the async saves so later passes skip the upload and onLocalResult
        // knows the new group was already saved with this scene.
        isProcessUpload = true;
        // The old target is saved first with the scene stripped, then the new group, then the
        // upload; nesting makes each step start only after the previous one emits.
        if (isOldTypeGroup)
            addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(groupEntity -> {
                addDispose(GroupRepository.getInstance().createOrUpdate(currentEditItemUiBean.groupEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newGroupEntity -> {
                    new SceneUploadManager(null).startUpload(sceneEntity, new UploadListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "onSuccess: 处理云端Scene成功");
                            processAllAddEntry();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            Log.e(TAG, "onFail: 处理云端Scene失败，msg = " + msg);
                            // Kept so the final listener call carries the cloud error.
                            errCode = code;
                            errMsg = msg;
                            processUploadScheduleFail();
                        }
                    });
                }));
            }));
        else
            addDispose(DeviceRepository.getInstance().createOrUpdate(oldDeviceList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntities -> {
                addDispose(GroupRepository.getInstance().createOrUpdate(currentEditItemUiBean.groupEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newGroupEntity -> {
                    new SceneUploadManager(null).startUpload(sceneEntity, new UploadListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "onSuccess: 处理云端Scene成功");
                            processAllAddEntry();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            Log.e(TAG, "onFail: 处理云端Scene失败，msg = " + msg);
                            errCode = code;
                            errMsg = msg;
                            processUploadScheduleFail();
                        }
                    });
                }));
            }));
    }

    /**
     * When the old and new group have the same gid, this ends at onLocalResult with successLists
     * unchanged, so no device is reset. Otherwise the successes become failures and reset entries,
     * and processAllAddEntry goes to the reset branch, because the queue is already empty when an
     * upload runs.
     */
    private void processUploadScheduleFail() {
        if (isOldTypeGroup) {
            if (groupEntity != null && groupEntity.getGid() == currentEditItemUiBean.groupEntity.getGid()) {
                //!!!!!!!!!!!!!这里要注意，如果当前Group和旧的Group是同一个Group，就终止就OK
                onLocalResult();
            } else {
                needResetList.addAll(successLists);
                failList.addAll(successLists);
                successLists.clear();
                processAllAddEntry();
            }
        } else {
            needResetList.addAll(successLists);
            failList.addAll(successLists);
            successLists.clear();
            processAllAddEntry();
        }
    }


    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: ");
        // The home detail for NortazoManager.homeID supplies the cloud device list used by
        // compareCloud.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功 = " + bean.getDeviceList().size());
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: init开始请求HomeList 失败 = " + errorMsg);
                // If the request fails, every queued device is failed and no command is sent.
                failList.addAll(needProcess);
                onLocalResult();
            }
        });
    }

    /**
     * Each queued device is compared with every cloud device. Example: queued dids 26 and 27 with
     * a single cloud nodeId "1A" give one match against two queued devices; the map {26, 27} loses
     * 26, so 27 fails and is dropped from the queue before any command.
     */
    private void compareCloud(HomeBean homeBean) {
        Log.e(TAG, "compareCloud: 开始对比HomeBean");
        needAddDeviceBean.clear();
        try {
            List<DeviceBean> deviceBeanList = new ArrayList<>();
            for (DeviceEntity deviceEntity : needProcess) {
                for (DeviceBean deviceBean : homeBean.getDeviceList()) {
                    // Cloud node ids are hex strings; for example, "1A" parses to 26 and is
                    // compared with the local did. A node id that is not hex is skipped.
                    try {
                        if (deviceEntity.getDid() == Integer.valueOf(deviceBean.getNodeId(), 16))
                            deviceBeanList.add(deviceBean);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "compareCloud: 跳过无法解析的 nodeId = " + deviceBean.getNodeId());
                    }
                }
            }
            needAddDeviceBean.addAll(deviceBeanList);
            // 这里对比数据数量是否一样
            // 如果不一样，说明云端某些没有
            if (needAddDeviceBean.size() != needProcess.size()) {
                Log.e(TAG, "compareCloud: 云端和本地数量不一致");
                Map<Integer, DeviceEntity> localDeviceMap = new HashMap<>(); // 本地的设备
                for (DeviceEntity deviceEntity : needProcess) {
                    localDeviceMap.put(deviceEntity.getDid(), deviceEntity);
                }
                for (DeviceBean deviceBean : needAddDeviceBean) {
                    // Parsing again cannot throw here, because only beans whose nodeId already
                    // parsed were added to this list.
                    localDeviceMap.remove(Integer.valueOf(deviceBean.getNodeId(), 16));
                }
                failList.addAll(localDeviceMap.values());
                if (localDeviceMap.size() > 0) {
                    for (DeviceEntity entity : localDeviceMap.values()) {
                        Log.e(TAG, "compareCloud: 移除本地的");
                        needProcess.remove(entity);
                    }
                }
            }
            processAllAddEntry();
        } catch (Exception e1) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e1.getMessage());
            failList.addAll(needProcess);
            onLocalResult();
        }
    }

    /**
     * With successes, offline mode gives the new group this scene and saves both the old target
     * and the new group; otherwise only the scene entity is saved. The listener gets the success
     * and fail lists themselves.
     */
    private void onLocalResult() {
        if (successLists.size() > 0) {
            if (GlobalBean.offLineMode) { //离线模式的话，直接保存
                processSceneItemStateOfGroupEntity(currentEditItemUiBean);
                if (isOldTypeGroup) {
                    addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(groupEntity -> {
                                addDispose(GroupRepository.getInstance().createOrUpdate(currentEditItemUiBean.groupEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newGroupEntity -> {
                                    if (listener != null) listener.onResult(errCode, errMsg, successLists, failList);
                                }));
                            }));
                } else {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(oldDeviceList).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntities -> {
                                addDispose(GroupRepository.getInstance().createOrUpdate(currentEditItemUiBean.groupEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newGroupEntity -> {
                                    if (listener != null) listener.onResult(errCode, errMsg, successLists, failList);
                                }));
                            }));
                }
            } else {
                addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(sceneEntity -> {
                            if (listener != null) listener.onResult(errCode, errMsg, successLists, failList);
                        }));
            }
        } else {
            // No device accepted the scene, or the upload failed. The scene id and the backed-up
            // state that the setter removed are added back, so the old target is saved as it was.
            if (isProcessUpload) {
                // The new group was saved with this scene before the failed upload, so the scene is
                // taken off it again.
                currentEditItemUiBean.groupEntity.getSceneId().remove(Integer.valueOf(sceneEntity.getSid()));
                // Removes every state for this scene from the new group, undoing
                // processSceneItemStateOfGroupEntity.
                Iterator<SceneItemState> newGroupSceneItemIterator = currentEditItemUiBean.groupEntity.getSceneItemStates().iterator();
                while (newGroupSceneItemIterator.hasNext()) {
                    if (newGroupSceneItemIterator.next().sid == sceneEntity.getSid()) {
                        newGroupSceneItemIterator.remove();
                    }
                }
                // This save runs on its own; nothing waits for it before the listener is called.
                addDispose(GroupRepository.getInstance().createOrUpdate(currentEditItemUiBean.groupEntity).subscribeOn(Schedulers.io()).subscribe());
            }
            // The backup goes back only when setGroupEntity found one; the group is saved either
            // way before the result is reported.
            if (isOldTypeGroup) {
                if (oldGroupSceneItem != null) {
                    groupEntity.getSceneId().add(sceneEntity.getSid());
                    groupEntity.getSceneItemStates().add(oldGroupSceneItem);
                }
                addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(groupEntity -> {
                            if (listener != null) listener.onResult(errCode, errMsg, successLists, failList);
                        }));
            } else {
                // Only devices that had a backed-up state get the scene back; the others are saved
                // as stripped.
                for (DeviceEntity deviceEntity : oldDeviceList) {
                    SceneItemState itemState = sceneItemStateMap.get(deviceEntity.getDid());
                    if (itemState != null) {
                        deviceEntity.getSceneId().add(sceneEntity.getSid());
                        deviceEntity.getSceneItemStates().add(itemState);
                    }
                }
                addDispose(DeviceRepository.getInstance().createOrUpdate(oldDeviceList).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntities -> {
                            if (listener != null) listener.onResult(errCode, errMsg, successLists, failList);
                        }));
            }
        }
        // Runs at once, before the async saves above finish and before the listener is called.
        unRegisterBus();
    }

    private void onLocalFailProgress() {
        // The contains check keeps each device in failList only once.
        if (!failList.contains(currentDeviceEntity))
            failList.add(currentDeviceEntity);
        if (listener != null) listener.onFailProgress(currentDeviceEntity);
    }

    private void onLocalSuccessProgress() {
        // The contains check keeps each device in successLists only once.
        if (!successLists.contains(currentDeviceEntity))
            successLists.add(currentDeviceEntity);
        if (listener != null) listener.onSuccessProgress(currentDeviceEntity);
    }
}
