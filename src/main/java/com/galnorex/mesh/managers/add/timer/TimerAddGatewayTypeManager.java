/*
 * Saves a timer in the gateway flow. It keeps each device or group entity's timer id list and
 * TimerItemState list in step with the timer's target, stores them, then uploads the timer through
 * TimerUploadManager and stores the TimerEntity. startAdd chooses between a name-only cloud
 * rename, a fresh add and an edit; an edit whose name changed renames the cloud scene first and
 * then continues to compareNewAndOldEntity. compareNewAndOldEntity detaches the timer from the old
 * target when the target changed, and each of its paths ends in initTimerItemAddUpload, which
 * attaches the timer to the new target before the upload. Results reach the OperationListener and
 * the base class onSuccess/onFail only when a listener is set.
 */
package com.galnorex.mesh.managers.add.timer;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.TimerUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class TimerAddGatewayTypeManager extends RxBusBaseManager {

    private TimerEntity timerEntity;
    private TimerEditItemUiBean editItemUiBean;
    private OperationListener gatewayListener;
    private boolean isModifyNameOnly = false;
    /**
     * isModifyNameOnly() runs first because it sets the flag the rename callback reads. Add mode
     * skips the rename even when a name is given; an edit that keeps the same non-empty name goes
     * straight to the target comparison.
     */
    public void startAdd(TimerEntity timerEntity, TimerEditItemUiBean editItemUiBean, OperationListener listener) {
        gatewayListener = listener;
        this.timerEntity = timerEntity;
        this.editItemUiBean = editItemUiBean;
        if (isModifyNameOnly()) {
            //修改了定时名字其他一个都没有修改
            requestCloudSceneList();
        } else {
            if (timerEntity.isAddTimerMode()) {
                //新增定时
                initTimerItemAddUpload();
            } else {
                if (!editItemUiBean.oldName.isEmpty()
                        && editItemUiBean.oldName.equals(timerEntity.getName())) {
                    //新旧名字相同
                    compareNewAndOldEntity();
                } else {
                    //名字不同
                    requestCloudSceneList();
                }
            }
        }
    }

    /**
     * True only for an edit where the on/off state, the countdown and the target are unchanged and
     * a non-empty old name differs from the new one. It sets the field to true and nothing here
     * clears it.
     */
    private boolean isModifyNameOnly() {
        //没有修改开关状态 也没有修改倒计时时间 修改了定时名字 而且其他一个都没有修改
        if (!timerEntity.isAddTimerMode()
                && timerEntity.isDeviceOn() == editItemUiBean.isOldDeviceOn
                && timerEntity.getCountdownTime() == editItemUiBean.oldCountDownTime
                && !editItemUiBean.oldName.isEmpty()
                && !editItemUiBean.oldName.equals(timerEntity.getName())
                && isNewOldEntitySame()) {
            isModifyNameOnly = true;
            return true;
        }
        return false;
    }

    /**
     * Compares did for a device pair or gid for a group pair; a device/group mix returns false.
     */
    private boolean isNewOldEntitySame() {
        return (editItemUiBean.deviceEntity != null && editItemUiBean.oldDeviceEntity != null
                && editItemUiBean.deviceEntity.getDid() == editItemUiBean.oldDeviceEntity.getDid()) || (
                editItemUiBean.groupEntity != null && editItemUiBean.oldGroupEntity != null
                        && editItemUiBean.groupEntity.getGid() == editItemUiBean.oldGroupEntity.getGid());
    }
    /**
     * Picks a branch from the new/old target pair. Example: new device 5 with old group 2 goes to
     * processDeviceGroupType, which drops the timer from group 2 and then attaches it to device 5.
     * With no old target at all, it attaches directly.
     */
    private void compareNewAndOldEntity() {
        if (editItemUiBean.deviceEntity != null && editItemUiBean.oldDeviceEntity != null) {
            //新旧设备DeviceItem
            processDeviceDeviceType();
        } else if (editItemUiBean.deviceEntity != null && editItemUiBean.oldGroupEntity != null) {
            //新设备 旧组 GroupItem
            processDeviceGroupType();
        } else if (editItemUiBean.groupEntity != null && editItemUiBean.oldGroupEntity != null) {
            //新旧组 GroupItem
            processGroupGroupType();
        } else if (editItemUiBean.groupEntity != null && editItemUiBean.oldDeviceEntity != null) {
            //新组旧设备
            processGroupDeviceType();
        } else {
            initTimerItemAddUpload();
        }
    }

    /**
     * The kinds differ, so unlike the device/device case there is no same-id shortcut; the old
     * device is always detached.
     */
    private void processGroupDeviceType() {
        //新组旧设备
        //删除旧设备里的定时item
        if (editItemUiBean.oldDeviceEntity.getTimerId().contains(timerEntity.getTid())) {
            // The cast makes List.remove take the Integer overload, which removes the value rather
            // than an index. Example: for tid 7 in [3, 7], remove((Integer) 7) leaves [3], whereas
            // remove(7) would ask for index 7.
            editItemUiBean.oldDeviceEntity.getTimerId().remove((Integer) timerEntity.getTid());
        }
        // Only the first item with this tid is removed; the break ends the scan there.
        for (Iterator<TimerItemState> iterator = editItemUiBean.oldDeviceEntity.getTimerItems().iterator();
             iterator.hasNext(); ) {
            TimerItemState itemState = iterator.next();
            if (itemState.tid == timerEntity.getTid()) {
                iterator.remove();
                break;
            }
        }
        // The attach step runs inside the subscribe callback, so the detached old device is stored
        // before the new target is touched.
        addDispose(DeviceRepository.getInstance().createOrUpdate(editItemUiBean.oldDeviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> initTimerItemAddUpload()));
    }

    private void processGroupGroupType() {
        //新旧都是组 GroupItem
        if (editItemUiBean.groupEntity.getGid() == editItemUiBean.oldGroupEntity.getGid()) {
            //选择的组相同
            initTimerItemAddUpload();
        } else {
            //删除旧GroupItem 上面的定时item
            if (editItemUiBean.oldGroupEntity.getTimerId().contains(timerEntity.getTid())) {
                editItemUiBean.oldGroupEntity.getTimerId().remove((Integer) timerEntity.getTid());
            }
            for (Iterator<TimerItemState> iterator = editItemUiBean.oldGroupEntity.getTimerItems().iterator();
                 iterator.hasNext(); ) {
                TimerItemState itemState = iterator.next();
                if (itemState.tid == timerEntity.getTid()) {
                    iterator.remove();
                    break;
                }
            }
            // The new target is attached only after the old group has been stored.
            addDispose(GroupRepository.getInstance().createOrUpdate(editItemUiBean.oldGroupEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> initTimerItemAddUpload()));
        }
    }

    /**
     * A new device replacing an old group: the timer id and item are removed from the group, which
     * is then stored before the attach.
     */
    private void processDeviceGroupType() {
        //新设备旧组
        if (editItemUiBean.oldGroupEntity.getTimerId().contains(timerEntity.getTid())) {
            editItemUiBean.oldGroupEntity.getTimerId().remove((Integer) timerEntity.getTid());
        }
        for (Iterator<TimerItemState> iterator = editItemUiBean.oldGroupEntity.getTimerItems().iterator();
             iterator.hasNext(); ) {
            TimerItemState itemState = iterator.next();
            if (itemState.tid == timerEntity.getTid()) {
                iterator.remove();
                break;
            }
        }
        addDispose(GroupRepository.getInstance().createOrUpdate(editItemUiBean.oldGroupEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> initTimerItemAddUpload()));
    }

    private void processDeviceDeviceType() {
        //新旧都是设备
        if (editItemUiBean.deviceEntity.getDid() == editItemUiBean.oldDeviceEntity.getDid()) {
            //选择的设备相同
            initTimerItemAddUpload();
        } else {
            //选择的设备不同
            //删除旧设备里的定时item
            if (editItemUiBean.oldDeviceEntity.getTimerId().contains(timerEntity.getTid())) {
                editItemUiBean.oldDeviceEntity.getTimerId().remove((Integer) timerEntity.getTid());
            }
            for (Iterator<TimerItemState> iterator = editItemUiBean.oldDeviceEntity.getTimerItems().iterator();
                 iterator.hasNext(); ) {
                TimerItemState itemState = iterator.next();
                if (itemState.tid == timerEntity.getTid()) {
                    iterator.remove();
                    break;
                }
            }
            // The attach waits for this save to finish, as in the other detach paths.
            addDispose(DeviceRepository.getInstance().createOrUpdate(editItemUiBean.oldDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> initTimerItemAddUpload()));
        }
    }


    /**
     * Attaches the timer to the new target, with the device taking priority over the group. The
     * tid is added to the id list only if absent. Any item with the same tid is replaced, so an
     * edit does not leave two items.
     */
    private void initTimerItemAddUpload() {
        if (editItemUiBean.deviceEntity != null) {
            //设备的情况
            if (!editItemUiBean.deviceEntity.getTimerId().contains(timerEntity.getTid())) {
                editItemUiBean.deviceEntity.getTimerId().add(timerEntity.getTid());
            }
            //修改时删除原来的item
            for (Iterator<TimerItemState> iterator = editItemUiBean.deviceEntity.getTimerItems().iterator();
                 iterator.hasNext(); ) {
                TimerItemState itemState = iterator.next();
                if (itemState.tid == timerEntity.getTid()) {
                    iterator.remove();
                    break;
                }
            }

            TimerItemState deviceItem = new TimerItemState();
            // The item is added to the list before its fields are set; the list holds the same
            // object, so the values written below are in it when it is saved.
            editItemUiBean.deviceEntity.getTimerItems().add(deviceItem);

            deviceItem.tid = timerEntity.getTid();
            deviceItem.isLeftPowerSelect = editItemUiBean.isLeftPowerSelect;
            deviceItem.isRightPowerSelect = editItemUiBean.isRightPowerSelect;


            // panelModeData is created when null so the three channel flags can be written.
            PanelModeData panelModeData = deviceItem.panelModeData;
            if (panelModeData == null) {
                panelModeData = new PanelModeData();
                deviceItem.panelModeData = panelModeData;
            }

            deviceItem.panelModeData.firstChannelEnabel = editItemUiBean.firstChannelEnabel;
            deviceItem.panelModeData.secondChannelEnabel = editItemUiBean.secondChannelEnabel;
            deviceItem.panelModeData.thirdChannelEnabel = editItemUiBean.thirdChannelEnabel;
            // The timer upload starts only after the device entity has been stored.
            addDispose(DeviceRepository.getInstance().createOrUpdate(editItemUiBean.deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceEntity -> {
                        //更新定时
                        requestUploadTimer();
                    }));
        } else if (editItemUiBean.groupEntity != null) {
            //组的情况
            if (!editItemUiBean.groupEntity.getTimerId().contains(timerEntity.getTid())) {
                editItemUiBean.groupEntity.getTimerId().add(timerEntity.getTid());
            }
            //修改时删除原来的item
            for (Iterator<TimerItemState> iterator = editItemUiBean.groupEntity.getTimerItems().iterator();
                 iterator.hasNext(); ) {
                TimerItemState itemState = iterator.next();
                if (itemState.tid == timerEntity.getTid()) {
                    iterator.remove();
                    break;
                }
            }
            TimerItemState groupItem = new TimerItemState();
            editItemUiBean.groupEntity.getTimerItems().add(groupItem);

            groupItem.tid = timerEntity.getTid();
            groupItem.isLeftPowerSelect = editItemUiBean.isLeftPowerSelect;
            groupItem.isRightPowerSelect = editItemUiBean.isRightPowerSelect;

            PanelModeData panelModeData = groupItem.panelModeData;
            if (panelModeData == null) {
                panelModeData = new PanelModeData();
                groupItem.panelModeData = panelModeData;
            }

            panelModeData.firstChannelEnabel = editItemUiBean.firstChannelEnabel;
            panelModeData.secondChannelEnabel = editItemUiBean.secondChannelEnabel;
            panelModeData.thirdChannelEnabel = editItemUiBean.thirdChannelEnabel;

            // As for devices, the upload waits for the group save.
            addDispose(GroupRepository.getInstance().createOrUpdate(editItemUiBean.groupEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(groupEntity -> {
                        //更新定时 保存至数据库
                        requestUploadTimer();
                    }));
        } else {
            // With neither a device nor a group chosen, the failure carries an empty code and
            // message.
            Log.e(TAG, "失败: 要添加的设备为空");
            onLocalFail("","");
        }
    }

    /**
     * The base class onFail runs only together with the listener, so with no listener neither is
     * told.
     */
    private void onLocalFail(String code, String msg){
        if (gatewayListener != null) {
            gatewayListener.onFail(code, msg);
            super.onFail(code,msg);
        }
    }

    /**
     * The base class onSuccess is likewise skipped when no listener is set.
     */
    private void onLocalSuccess(){
        if (gatewayListener != null) {
            gatewayListener.onSuccess();
            super.onSuccess();
        }
    }

    /**
     * The TimerEntity row is stored only after the upload succeeds; an upload failure leaves the
     * target entities already saved and reports the failure.
     */
    private void requestUploadTimer() {
        TimerUploadManager timerUploadManager = new TimerUploadManager(null);
        timerUploadManager.startUpload(timerEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 网关版上传成功");
                addDispose(TimerRepository.getInstance().createOrUpdate(timerEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(timerEntity -> onLocalSuccess()));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onSuccess: 网关版上传失败， msg = " + msg);
                onLocalFail(code,msg);
            }
        });
    }

    //****************** : 修改名字

    private void requestCloudSceneList() {
        // Cache hit on the old name: retryCount is reset to 3 before the first rename attempt.
        if (NortazoManager.allScenesByName != null
                && NortazoManager.allScenesByName.get(editItemUiBean.oldName) != null) {
            //map中有数据
            retryCount = 3;
            SceneBean sceneBean = NortazoManager.allScenesByName.get(editItemUiBean.oldName);
            requestRenameCloudName(Objects.requireNonNull(sceneBean));
        } else {
            // On a cache miss, the whole home scene list is fetched and searched by the old name.
            TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                @Override
                public void onSuccess(List<SceneBean> result) {
                    Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                    boolean isTheSameName = false;
                    for (SceneBean sceneBean : result) {
                        if (editItemUiBean.oldName.equals(sceneBean.getName())) {
                            //找到旧名字对应的场景
                            isTheSameName = true;
                            // The reset happens only when a matching scene is found, right before
                            // the rename.
                            retryCount = 3;
                            requestRenameCloudName(sceneBean);
                            break;
                        }
                    }
                    // No scene has the old name, so the rename is skipped and the target
                    // comparison runs, even for a name-only edit.
                    if (!isTheSameName) {
                        compareNewAndOldEntity();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "onError: 请求获取场景列表失败 errorMessage = " + errorMessage);
                    onLocalFail(errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * This mutates the SceneBean, cached or fetched, to the new name before the request.
     */
    private void requestRenameCloudName(SceneBean sceneBean) {
        sceneBean.setName(timerEntity.getName());
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean result) {
                Log.e(TAG, "onSuccess: 修改名字成功");
                // A name-only edit only needs the timer row saved; any other edit goes on to the
                // target comparison.
                if (isModifyNameOnly) {
                    addDispose(TimerRepository.getInstance().createOrUpdate(timerEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> onLocalSuccess()));
                } else {
                    compareNewAndOldEntity();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 修改名字失败, msg = " + errorMessage);
                // 失败时重试，次数用完后回调失败
                if (retryCount-- > 0) {
                    requestRenameCloudName(sceneBean);
                } else {
                    onLocalFail(errorCode, errorMessage);
                }
            }
        });
    }
}
