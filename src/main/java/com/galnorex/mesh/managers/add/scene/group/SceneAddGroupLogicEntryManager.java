/*
 * Works out which devices must gain or lose a scene when its target moves from an old device list
 * or old group to a new group, then runs the add and remove commands and reports the outcome.
 * startAdd copies the UI items and queries devices by group id through RxJava, reading on the io
 * scheduler and continuing on the main thread. These queries fill needModifyList and
 * needRemoveList. processAllLogicEntry then renames the cloud scene if needed before
 * pureLogicEntry runs the add step, then the remove step, then onLocalResult. mSuccessList and
 * mFailList are shared by both steps and by the progress callbacks.
 */
package com.galnorex.mesh.managers.add.scene.group;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.remove.scene.SceneRemoveDeviceLocalManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SceneAddGroupLogicEntryManager extends RxBusBaseManager {

    /**
     * May be null; every callback below checks it before forwarding.
     */
    private HaveProgressAndResultListener listener;
    /**
     * Only index 0 of either UI list is read to pick the path and the group, so the first item
     * stands for the whole selection.
     */
    private List<SceneEditItemUiBean> oldListUiBean = new ArrayList<>();
    private List<SceneEditItemUiBean> currentListUiBean = new ArrayList<>();
    private String oldName = "";

    private SceneEntity sceneEntity;
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * Devices of the new group that are sent the add command; it holds every device of that group,
     * including ones that were already targets before.
     */
    private List<DeviceEntity> needModifyList = new ArrayList<>();
    /**
     * Old devices that are absent from the new group and are sent the remove command.
     */
    private List<DeviceEntity> needRemoveList = new ArrayList<>();
    /**
     * True only when the old selection was a group; it picks setGroupEntity over setOldDeviceList
     * and is passed to the remove manager.
     */
    private boolean isOldTypeGroup = false;

    /**
     * Stay empty unless one of the cloud calls fails, and are passed unchanged to the listener's
     * onResult.
     */
    private String errCode = "";
    private String errMsg = "";

    /**
     * currentList must hold a group item at index 0 whenever oldList is empty or starts with a
     * device or group item, because those paths read its groupEntity.
     */
    public void startAdd(String oldName, SceneEntity sceneEntity, List<SceneEditItemUiBean> oldList, List<SceneEditItemUiBean> currentList, HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.sceneEntity = sceneEntity;
        this.oldName = oldName;
        oldListUiBean.addAll(oldList);
        currentListUiBean.addAll(currentList);

        initModifyRemoveList();
    }

    // 先区分出哪些需要更改、哪些需要删除
    private void initModifyRemoveList() {
        // With no old selection, every device in the new group is added and nothing is removed.
        if (oldListUiBean.size() == 0) { // 之前是空的
            addDispose(DeviceRepository.getInstance().getByGid(currentListUiBean.get(0).groupEntity.getGid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceEntities -> {
                        needModifyList.clear();
                        needModifyList.addAll(deviceEntities);
                        processAllLogicEntry();
                    }));

        }
        else if (oldListUiBean.get(0).deviceEntity != null) { // 设备类型的
            initDeviceGroupTypeList();
        }
        else if (oldListUiBean.get(0).groupEntity != null) {    // 旧 组类型的
            initGroupGroupTypeList();
        }
        else {  // 其他情况
            // Neither path applies, so both lists stay empty and only the rename and the result
            // remain.
            processAllLogicEntry();
        }
    }

    // 默认currentListUiBean只有一个值
    private void initDeviceGroupTypeList() {
        isOldTypeGroup = false;
        addDispose(DeviceRepository.getInstance().getByGid(currentListUiBean.get(0).groupEntity.getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    needModifyList.clear();
                    needModifyList.addAll(deviceEntities);

                    // Example: old devices A and B, new group holding B and C, gives
                    // needModifyList B, C and needRemoveList A.
                    for (SceneEditItemUiBean bean : oldListUiBean) {
                        if (!isContainsUiBean(deviceEntities, bean)) {
                            needRemoveList.add(bean.deviceEntity);
                        }
                    }

                    processAllLogicEntry();
                }));
    }

    // 默认currentListUiBean只有一个值
    private void initGroupGroupTypeList() {
        isOldTypeGroup = true;
        initGroupGroupTypeModify(oldListUiBean, currentListUiBean);
    }

    // 在这里才开始真正的比较两个组
    private void initGroupGroupTypeModify(List<SceneEditItemUiBean> oldList, List<SceneEditItemUiBean> newList) {
        needRemoveList.clear();
        needModifyList.clear();
        List<DeviceEntity> oldDeviceList = new ArrayList<>();

        // flatMap chains the two queries, so the old group's devices are collected into the
        // captured oldDeviceList before the new group's devices arrive in subscribe.
        addDispose(DeviceRepository.getInstance().getByGid(oldList.get(0).groupEntity.getGid())
                .subscribeOn(Schedulers.io())
                .flatMap(deviceEntities -> {
                    oldDeviceList.addAll(deviceEntities);
                    return DeviceRepository.getInstance().getByGid(newList.get(0).groupEntity.getGid());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newDeviceList -> {
                    needModifyList.addAll(newDeviceList);
                    for (DeviceEntity oldEntity : oldDeviceList) {
                        // Old group devices that isContains does not find in the new group are
                        // queued for removal.
                        if (!isContains(newDeviceList, oldEntity)) {
                            needRemoveList.add(oldEntity);
                        }
                    }

                    processAllLogicEntry();
                }));
    }

    private void processAllLogicEntry() {
        for (DeviceEntity modifyEntity : needModifyList) {
            Log.e(TAG, "processAllLogicEntry: 需要添加的设备 = " + modifyEntity.getName());
        }

        for (DeviceEntity removeEntity : needRemoveList) {
            Log.e(TAG, "processAllLogicEntry: 需要删除的设备 = " + removeEntity.getName());
        }

        // Offline, the cloud rename is skipped, but onLocalResult still saves the new name locally
        // if it changed.
        if (GlobalBean.offLineMode) {   // 本地模式
            pureLogicEntry();
        }
        else {
            if (isModifyName()) {   // 修改了名字
                Log.e(TAG, "startAdd: 修改了名字");
                requestCloudSceneList();
            } else {
                pureLogicEntry();
            }
        }
    }

    // 只遵守逻辑流程
    private void pureLogicEntry() {
        // Removal runs directly only when there is nothing to add; otherwise it is started from
        // the add step's onResult, so the two steps never overlap.
        if (needModifyList.size() > 0) {
            processStartAddDeviceEntry();
        }
        else if (needRemoveList.size() > 0) {
            processStartRemoveDeviceEntry();
        }
        else {
            onLocalResult();
        }
    }

    // 开始添加设备的 Scene
    private void processStartAddDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: " + "开始给设备发送添加Scene指令");
        SceneAddGroupLocalManager addManager = new SceneAddGroupLocalManager();

        // The add manager is told the previous target, either the old group or the devices taken
        // from the old UI items.
        if (isOldTypeGroup) {
            addManager.setGroupEntity(sceneEntity, oldListUiBean.get(0).groupEntity);
        }
        else {
            addManager.setOldDeviceList(sceneEntity, getDeviceListFromUiBeanList(oldListUiBean));
        }
        // currentListUiBean.get(0) is the new group item; progress events are recorded in the
        // shared lists and forwarded to the listener.
        addManager.startAdd(sceneEntity, currentListUiBean.get(0), needModifyList, new HaveProgressAndResultListener() {
            @Override
            public void onSuccessProgress(DeviceEntity currentDeviceEntity) {
                Log.e(TAG, "onSuccessProgress: 添加成功，name = " + currentDeviceEntity.getName());
                onLocalSuccessProgress(currentDeviceEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity currentDeviceEntity) {
                Log.e(TAG, "onSuccessProgress: 添加失败，name = " + currentDeviceEntity.getName());
                onLocalFailProgress(currentDeviceEntity);
            }

            @Override
            public void onResult(String code, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                Log.e(TAG, "onResult: 添加成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                // The add manager's final lists replace whatever the progress callbacks had
                // gathered, and the remove step later merges into them.
                mSuccessList.clear();
                mFailList.clear();
                mSuccessList.addAll(successList);
                mFailList.addAll(failList);

                // Removal follows only if needed; either way the listener gets a single onResult.
                if (needRemoveList.size() == 0) {
                    onLocalResult();
                }
                else {
                    processStartRemoveDeviceEntry();
                }
            }

        });
    }

    // 开始删除设备的 Scene
    private void processStartRemoveDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: " + "开始给设备发送删除设备Scene指令");
        SceneRemoveDeviceLocalManager removeManager = new SceneRemoveDeviceLocalManager();
        removeManager.startRemove(sceneEntity, isOldTypeGroup, needRemoveList, new HaveProgressAndResultListener() {
            @Override
            public void onSuccessProgress(DeviceEntity currentDeviceEntity) {
                Log.e(TAG, "onSuccessProgress: 删除成功，name = " + currentDeviceEntity.getName());
                onLocalSuccessProgress(currentDeviceEntity);
            }

            @Override
            public void onFailProgress(DeviceEntity currentDeviceEntity) {
                Log.e(TAG, "onSuccessProgress: 删除失败，name = " + currentDeviceEntity.getName());
                onLocalFailProgress(currentDeviceEntity);
            }

            @Override
            public void onResult(String code, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                Log.e(TAG, "onResult: 删除成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                // Removal results are merged into the add results; contains keeps a device that is
                // already listed from being added twice.
                for (DeviceEntity everySuccess : successList) {
                    if (!mSuccessList.contains(everySuccess)) {
                        mSuccessList.add(everySuccess);
                    }
                }
                for (DeviceEntity everyFail : failList) {
                    if (!mFailList.contains(everyFail)) {
                        mFailList.add(everyFail);
                    }
                }

                onLocalResult();
            }

        });
    }

    private boolean isModifyName() {
        // True only when both names are non-null and differ, for example "Home" to "Away"; a null
        // on either side counts as no change.
        return oldName == null || sceneEntity.getName() == null || oldName.equals(sceneEntity.getName()) ? false : true;
    }

    // 请求云端SceneBean，修改成功后，再进行逻辑代码逻辑
    private void requestCloudSceneList() {
        // All scenes of the home are fetched and the first one whose name equals oldName is
        // renamed, so the match is by name, not by id.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                boolean findTarget = false;
                for (SceneBean item : result) {
                    if (oldName.equals(item.getName())) {
                        findTarget = true;
                        requestRenameCloudName(item);
                        break;
                    }
                }

                // If no cloud scene has the old name, the devices are still processed with no
                // rename.
                if (!findTarget) {
                    pureLogicEntry();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                errCode = errorCode;
                errMsg = errorMessage;

                // When the list request fails, no device command is sent and every device that was
                // to be added is reported as failed.
                mFailList.addAll(needModifyList);

                onLocalResult();
            }

        });
    }

    private void requestRenameCloudName(SceneBean sceneBean) {
        // The fetched bean is given the new name before it is sent back, so only the name differs
        // from the cloud copy.
        sceneBean.setName(sceneEntity.getName());
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(
                sceneBean,
                new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean result) {
                        Log.e(TAG, "onSuccess: 修改名字成功");
                        pureLogicEntry();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                        errCode = errorCode;
                        errMsg = errorMessage;

                        // A failed rename ends the flow the same way as a failed list request: no
                        // add or remove, every device to add reported as failed.
                        mFailList.addAll(needModifyList);

                        onLocalResult();
                    }
                }
        );
    }

    private void onLocalResult() {
        // unRegisterBus comes from RxBusBaseManager and runs before the result is delivered on
        // every path.
        unRegisterBus();

        // When the name changed, the local scene row is saved first and the listener gets onResult
        // only after the save emits.
        if (isModifyName()) {
            addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sceneEntity -> {
                        if (listener != null) {
                            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                        }
                    })
            );
        }
        else {
            if (listener != null) {
                listener.onResult(errCode, errMsg, mSuccessList, mFailList);
            }
        }
    }

    /**
     * A device reported more than once is stored once in mFailList but forwarded to the listener
     * each time.
     */
    private void onLocalFailProgress(DeviceEntity currentDeviceEntity) {
        if (!mFailList.contains(currentDeviceEntity)) {
            mFailList.add(currentDeviceEntity);
        }

        if (listener != null) {
            listener.onFailProgress(currentDeviceEntity);
        }
    }

    /**
     * Same rule as for failures: stored once in mSuccessList, but each report is forwarded to the
     * listener.
     */
    private void onLocalSuccessProgress(DeviceEntity currentDeviceEntity) {
        if (!mSuccessList.contains(currentDeviceEntity)) {
            mSuccessList.add(currentDeviceEntity);
        }

        if (listener != null) {
            listener.onSuccessProgress(currentDeviceEntity);
        }
    }

}
