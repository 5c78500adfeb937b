/*
 * Applies a user's edited device selection to a scene: it works out which devices to add to the
 * scene and which to remove, and then reports the outcome device by device and as a final summary.
 * startAdd copies the old and new selections, and initModifyRemoveList fills needModifyList and
 * needRemoveList. The add-or-remove flow then goes through processAllLogicEntry, which first
 * renames the scene in the cloud when it is online and the name changed. pureLogicEntry runs the
 * add pass first and the remove pass only after the add result arrives. Both passes feed
 * mSuccessList and mFailList, and onLocalResult saves a renamed scene locally before calling
 * listener.onResult.
 */
package com.galnorex.mesh.managers.add.scene.device;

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

/**
 * add / remove device for scene
 */
public class SceneAddDeviceLogicEntryManager extends RxBusBaseManager {
    /**
     * Caller's listener; every progress event and the single final result are forwarded to it, and
     * each forward is skipped when it is null.
     */
    private HaveProgressAndResultListener listener;
    private SceneEntity sceneEntity;
    private List<SceneEditItemUiBean> currentListUiBean = new ArrayList<>();
    /**
     * Selection the scene had before editing; its first item decides whether the old scene was
     * device-based or group-based.
     */
    private List<SceneEditItemUiBean> oldListUiBean = new ArrayList<>();
    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * Items to send the add-scene command to; this is the whole current selection, not only the
     * newly picked items.
     */
    private List<SceneEditItemUiBean> needModifyList = new ArrayList<>();
    /**
     * Items that were in the old selection but are absent from the current one.
     */
    private List<SceneEditItemUiBean> needRemoveList = new ArrayList<>();
    /**
     * Name before editing; compared with sceneEntity's name to decide whether a cloud rename and a
     * local save are needed.
     */
    private String oldName = "";
    /**
     * Set when the old selection was a group; the add manager then gets that group, and the remove
     * manager gets this flag.
     */
    private boolean isOldTypeGroup = false;

    /**
     * Filled only by a failed cloud list or rename request; otherwise the result carries these
     * initial values.
     */
    private String errCode = "";
    private String errMsg = "";

    public void startAdd(String oldName,
                         SceneEntity scene,
                         List<SceneEditItemUiBean> oldListUiBean,
                         List<SceneEditItemUiBean> currentListUiBean,
                         HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.sceneEntity = scene;
        this.oldName = oldName;
        // The items are copied into this manager's own lists, so the caller may change its lists
        // later without changing these.
        this.oldListUiBean.addAll(oldListUiBean);
        this.currentListUiBean.addAll(currentListUiBean);

        initModifyRemoveList();
    }

    /**
     * 在这里 判断是否为新增 还是需要对删除操作
     * 需要知道 之前选择的是否为Group
     * 根据Group拿出所有设备 与 现在的设备比对差异 如 当前为 3个设备-- 3个分组 而之前是 3个分组 4个设备 那么少的一个就需要删除
     */
    private void initModifyRemoveList() {
        // With no old selection there is nothing to remove, so every current item is queued for
        // adding.
        if (oldListUiBean.size() == 0) {
            // 之前列表为空，所有设备直接添加.
            needModifyList.addAll(currentListUiBean);
            processAllLogicEntry();
        } else if (oldListUiBean.get(0).deviceEntity != null) {
            // 之前列表不为空，有可能是设备列表，也有可能是分组列表.
            // 是设备，暂时不考虑分组的问题
            initDeviceDeviceTypeList();

        } else if (oldListUiBean.get(0).groupEntity != null) {
            // 是分组，部分逻辑是single device逻辑
            initGroupDeviceTypeList();
        } else {
            // The first old item has neither a device nor a group, so processing starts without
            // working out any differences.
            processAllLogicEntry();
        }
    }

    private void initDeviceDeviceTypeList() {
        isOldTypeGroup = false;
        initDeviceDeviceTypeModify(oldListUiBean, currentListUiBean);
        // The device-only diff is synchronous, so processing can start right away; the group
        // branch must wait for a database query instead.
        processAllLogicEntry();
    }

    private void initGroupDeviceTypeList() {
        isOldTypeGroup = true;
        // Processing is not started here; initGroupDeviceTypeModify starts it once the group's
        // devices have loaded.
        initGroupDeviceTypeModify(oldListUiBean, currentListUiBean);
    }

    /**
     * 之前场景类型为分组，进入之后选择的可能是分组类型，也可能是设备类型
     * 如果选择的又是设备类型,则选择的数据和 之前的 分组的设备差异集合为 应该删除的设备.
     * 添加的数量为最后选择设备集合
     */
    private void initGroupDeviceTypeModify(List<SceneEditItemUiBean> oldUiDeviceList,
                                           List<SceneEditItemUiBean> currentUiDeviceList) {
        needRemoveList.clear();
        needModifyList.clear();
        needModifyList.addAll(currentUiDeviceList);
        // Loads the old group's member devices on the io scheduler and handles them on the main
        // thread. For example, if the group held devices A, B, C, D and the current selection
        // holds A, B, C, then D becomes a remove item.
        addDispose(DeviceRepository
                .getInstance().getByGid(oldUiDeviceList.get(0).groupEntity.getGid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntityList -> {
                    for (DeviceEntity everyDeviceEntity : deviceEntityList) {
                        if (!isContainsUiBean(currentUiDeviceList, everyDeviceEntity)) {
                            // Group members exist only as DeviceEntity rows, so a UI bean is built
                            // for each one so the remove list has a single element type.
                            SceneEditItemUiBean removeBean = new SceneEditItemUiBean();
                            removeBean.name = everyDeviceEntity.getName();
                            removeBean.deviceEntity = everyDeviceEntity;
                            needRemoveList.add(removeBean);
                        }
                    }
                    // Runs inside the subscription so that needRemoveList is complete before any
                    // command is sent.
                    processAllLogicEntry();
                }));
    }

    /**
     * 之前类型为设备类型，当前选择的类型则为设备类型.
     * 所以直接操作 Single Device的逻辑即可
     */
    private void initDeviceDeviceTypeModify(List<SceneEditItemUiBean> oldUiDeviceList,
                                            List<SceneEditItemUiBean> currentUiDeviceList) {
        needRemoveList.clear();
        // For example, old A, B, C against current B, C, D gives needRemoveList A, while
        // needModifyList becomes B, C, D.
        for (SceneEditItemUiBean currentUiDeviceBean : oldUiDeviceList) {
            if (!isContains(currentUiDeviceList, currentUiDeviceBean)) {
                needRemoveList.add(currentUiDeviceBean);
            }
        }
        needModifyList.clear();
        needModifyList.addAll(currentUiDeviceList);
    }

    private void processAllLogicEntry() {
        for (SceneEditItemUiBean everyModify : needModifyList) {
            Log.e(TAG, "processAllLogicEntry: 需要添加的设备 = " + everyModify.name);
        }
        for (SceneEditItemUiBean everyRemove : needRemoveList) {
            Log.e(TAG, "processAllLogicEntry: 需要删除的设备 = " + everyRemove.name);
        }
        // In offline mode the cloud is never contacted, so a rename is saved only locally in
        // onLocalResult.
        if (GlobalBean.offLineMode) {
            pureLogicEntry();
        } else {
            // 请求 获取全部场景信息 查看旧名字的场景是否存在，如果存在则修改名字
            if (isModifyName()) {
                Log.e(TAG, "startAdd: 修改了名字");
                requestCloudSceneList();
            } else {
                pureLogicEntry();
            }
        }
    }

    private void pureLogicEntry() {
        // Adding goes first; when there are adds, removing is started from the add result, so the
        // two passes never run at once.
        if (needModifyList.size() > 0) {
            processStartAddDeviceEntry();
        } else if (needRemoveList.size() > 0) {
            processStartRemoveDeviceEntry();
        } else {
            // Nothing to add or remove, so it reports straight away with whatever the result lists
            // hold.
            onLocalResult();
        }
    }

    private void processStartAddDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送添加Scene指令");
        SceneAddDeviceLocalManager manager = new SceneAddDeviceLocalManager();
        if (isOldTypeGroup) {
            // The old group is passed only when the previous scene was group-based.
            manager.setGroupEntity(sceneEntity, oldListUiBean.get(0).groupEntity);
        }
        manager.startAdd(sceneEntity,
                needModifyList,
                new HaveProgressAndResultListener() {
                    @Override
                    public void onSuccessProgress(DeviceEntity deviceEntity) {
                        Log.e(TAG, "onSuccessProgress: 添加成功，name = " + deviceEntity.getName());
                        onLocalSuccessProgress(deviceEntity);
                    }

                    @Override
                    public void onFailProgress(DeviceEntity deviceEntity) {
                        Log.e(TAG, "onSuccessProgress: 添加失败，name = " + deviceEntity.getName());
                        onLocalFailProgress(deviceEntity);
                    }

                    @Override
                    public void onResult(String errCode, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                        Log.e(TAG, "onResult: 添加成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                        // The add manager's final lists replace anything the progress callbacks
                        // had collected up to now.
                        mSuccessList.clear();
                        mFailList.clear();
                        mSuccessList.addAll(successList);
                        mFailList.addAll(failList);

                        if (needRemoveList.size() == 0) {
                            onLocalResult();
                        } else {
                            // The remove pass is chained here so that it starts only after every
                            // add has reported.
                            processStartRemoveDeviceEntry();
                        }
                    }
                });
    }

    private void processStartRemoveDeviceEntry() {
        Log.e(TAG, "processStartAddDeviceEntry: 开始给设备发送删除设备Scene指令");
        SceneRemoveDeviceLocalManager removeManager = new SceneRemoveDeviceLocalManager();
        removeManager.startRemove(sceneEntity,
                isOldTypeGroup,
                getDeviceListFromUiBeanList(needRemoveList), new HaveProgressAndResultListener() {
                    @Override
                    public void onSuccessProgress(DeviceEntity deviceEntity) {
                        Log.e(TAG, "onSuccessProgress: 删除成功，name = " + deviceEntity.getName());
                        onLocalSuccessProgress(deviceEntity);
                    }

                    @Override
                    public void onFailProgress(DeviceEntity deviceEntity) {
                        Log.e(TAG, "onSuccessProgress: 删除失败，name = " + deviceEntity.getName());
                        onLocalFailProgress(deviceEntity);
                    }

                    @Override
                    public void onResult(String errCode, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                        Log.e(TAG, "onResult: 删除成功数 = " + successList.size() + " / 失败数 = " + failList.size());
                        // Remove results are merged into the add results without duplicates,
                        // judged by equals, so a device touched by both passes is listed once per
                        // list.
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

    /**
     * A null on either side counts as no rename. For example, old name "Night" and scene name
     * "Evening" gives true.
     */
    private boolean isModifyName() {
        if (oldName == null) {
            return false;
        }
        if (sceneEntity.getName() == null) {
            return false;
        }
        return !oldName.equals(sceneEntity.getName());
    }

    private void requestCloudSceneList() {
        // Fetches every cloud scene for the home id held by NortazoManager so the scene still
        // stored under the old name can be found.
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(
                NortazoManager.homeID,
                new ITuyaResultCallback<List<SceneBean>>() {
                    @Override
                    public void onSuccess(List<SceneBean> result) {
                        Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                        boolean isContains = false;
                        for (SceneBean everySceneBean : result) {
                            // Only the first cloud scene whose name equals oldName is renamed; if
                            // none matches, the add and remove passes run with no rename.
                            if (oldName.equals(everySceneBean.getName())) {
                                requestRenameCloudName(everySceneBean);
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            pureLogicEntry();
                        }
                    }
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                        errCode = errorCode;
                        errMsg = errorMessage;
                        // When the scene list cannot be fetched, no commands are sent, and every
                        // queued add is reported as failed along with the cloud error.
                        mFailList.addAll(getDeviceListFromUiBeanList(needModifyList));
                        onLocalResult();
                    }
                }
        );
    }

    private void requestRenameCloudName(SceneBean bean) {
        // The fetched bean is changed in place and sent back, so every other field of the cloud
        // scene keeps its fetched value.
        bean.setName(sceneEntity.getName());
        TuyaHomeSdk.newSceneInstance(bean.getId()).modifyScene(
                bean, new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean result) {
                        Log.e(TAG, "onSuccess: 修改名字成功");
                        // Add and remove commands are sent only after the cloud rename succeeds.
                        pureLogicEntry();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                        errCode = errorCode;
                        errMsg = errorMessage;
                        // 修改名字失败也返回失败
                        mFailList.addAll(getDeviceListFromUiBeanList(needModifyList));
                        onLocalResult();
                    }
                }
        );
    }

    private void onLocalResult() {
        // Called before any result is delivered, on every path that ends the flow.
        unRegisterBus();

        // The local scene is saved whenever the names differ, even when the cloud rename failed,
        // and the listener hears back only after that save completes.
        if (isModifyName()) {
            addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sceneEntity -> {
                        if (listener != null) {
                            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                        }
                    }));
        } else {
            if (listener != null) {
                listener.onResult(errCode, errMsg, mSuccessList, mFailList);
            }
        }
    }

    private void onLocalFailProgress(DeviceEntity everyDeviceEntity) {
        // Keeps each device at most once in the fail list, judged by equals, before forwarding the
        // event.
        if (!mFailList.contains(everyDeviceEntity)) {
            mFailList.add(everyDeviceEntity);
        }
        if (listener != null) {
            listener.onFailProgress(everyDeviceEntity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity everyDeviceEntity) {
        // The same duplicate check for successes; these entries may later be replaced by the add
        // manager's final lists.
        if (!mSuccessList.contains(everyDeviceEntity)) {
            mSuccessList.add(everyDeviceEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(everyDeviceEntity);
        }
    }
}
